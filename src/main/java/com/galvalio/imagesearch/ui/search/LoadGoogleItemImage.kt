/*
 * Loads a search result's image into an ImageView. It tries the small URL first, then the large
 * URL, then the raw thumbnail bytes. It also builds the thumbnail source that loadFullImage takes
 * as its placeholder model.
 */
package com.galvalio.imagesearch.ui.search

import android.widget.ImageView
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.loadGoogleItemImage(
    fragment: GoogleSearchFragment,
    item: GoogleSearchFragment.PhotoItem,
    view: ImageView
) {
    val image = item.googleItem
    // An empty small URL falls through to the large URL, e.g. smallUrl "" and largeUrl L gives L.
    // A null small URL also gives L, and url is null when both are null.
    val url = image.smallUrl?.let { s ->
        if (s.isNotEmpty()) {
            image.smallUrl
        } else {
            image.largeUrl
        }
    } ?: image.largeUrl

    //缓存
    val model = fragment.googleSearchModel
    if (model != null) {
        val cachedUrl = model.getCachedSourceUrl(image.pid!!)
        if (cachedUrl != null && cachedUrl.isNotEmpty()) {

        }
    }


    // Holds the chosen URL, or else the thumbnail bytes if they are non-empty, or null when
    // neither exists.
    val thumbNailData = Ref.ObjectRef<Any?>()
    thumbNailData.element = null
    if (url != null && url.isNotEmpty()) {
        thumbNailData.element = url
    } else if (image!!.thumbImageByteArray != null) {
        if (image.thumbImageByteArray?.size ?: 0 > 0) {
            thumbNailData.element = image.thumbImageByteArray
        }
    }

    // Uses the same URL-then-bytes order as above and loads straight into the view; with neither
    // source, nothing is loaded.
    fun normalLoad() {
        if (url != null && url.isNotEmpty()) {
            Glide.with(fragment.requireContext())
                .load(url)
                .into(view)
        } else if (image.thumbImageByteArray != null) {
            if (image.thumbImageByteArray?.size?:0 > 0) {
                try {
                    Glide.with(fragment.requireContext())
                        .load(image.thumbImageByteArray)
                        .into(view)
                } catch (e: Exception) {
                }
            }
        }
    }

    // full-size source loading is switched off; only the normal load runs
    if (false) {
        launch { loadFullImage(fragment, view, image, thumbNailData) { normalLoad() } }
    } else {
        normalLoad()
    }
}
