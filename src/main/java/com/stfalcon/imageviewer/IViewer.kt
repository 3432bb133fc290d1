/*
 * Contract for a viewer of items of type P: it swaps images or the transition view, shows,
 * dismisses and tracks position.
 */
package com.stfalcon.imageviewer

import android.view.ViewGroup
import android.widget.ImageView

interface IViewer<P> {

    fun updateImages(images: List<P>)

    fun updateTransitionImage(imageView: ImageView?)

    fun show(isAnimated: Boolean)

    fun dismiss()

    fun close()

    fun getCurrentPosition(): Int

    fun setCurrentPosition(position: Int): Int

    fun setContainer(container: ViewGroup)
}
