/*
 * Adapts the image viewer's ImageLoader callback to loadGoogleItemImage. Each load is launched in
 * a coroutine on the supplied scope, so the callback returns at once.
 */
package com.galvalio.imagesearch.ui.search

import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PhotoItemImageLoader(
    private val fragment: GoogleSearchFragment,
    private val scope: CoroutineScope
) : ImageLoader<GoogleSearchFragment.PhotoItem> {
    override fun loadImage(imageView: ImageView, image: GoogleSearchFragment.PhotoItem) {
        scope.launch {
            loadGoogleItemImage(fragment, image, imageView)
        }
    }
}
