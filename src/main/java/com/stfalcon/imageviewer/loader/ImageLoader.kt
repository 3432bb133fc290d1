/*
 * The viewer calls this on every page bind, after clearing the ImageView.
 */
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

/**
 * Fills one page's ImageView of the viewer with the given image.
 */
fun interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
