/*
 * Looks up a photo's full-size image address through the fragment's search model and shows that
 * image in an ImageView with Glide. The already-known thumbnail data is loaded as Glide's
 * thumbnail request. The thumbnail's listener stores the loaded drawable in a shared
 * weak-reference holder, and the full request's failure handler reads it back from there as a
 * fallback. If no usable address can be extracted, the caller's normal loading routine runs
 * instead.
 */
package com.galvalio.imagesearch.ui.search

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.galvalio.imagesearch.models.GooglePhoto
import com.galvalio.imagesearch.utils.yes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadFullImage(
     fragment: GoogleSearchFragment,
     view: ImageView,
     image: GooglePhoto,
     thumbNailData: Ref.ObjectRef<Any?>,
     normalLoad: () -> Unit
) {
    // A null model or a null result leaves urlStr empty, which ends in the normalLoad fallback
    // below.
    val fullUrl = async {
        val model = fragment.googleSearchModel
        model?.fetchSourceUrl(image.pid!!, 3000)
    }.await()
    val urlStr:String = if (fullUrl != null) {
        // A result starting with /imgres is a relative path; putting a scheme and host in front
        // makes it an absolute URI, so its query string can be read.
        val srcUrl = if (fullUrl.startsWith("/imgres")) {
            val originalUrl = "http://aa.bb.cc.com$fullUrl"
            Uri.parse(originalUrl!!)
        } else {
            Uri.parse(fullUrl!!)
        }
        // The image address is taken from the imgurl query parameter, e.g. "/imgres?imgurl=X&h=1"
        // gives X; a missing parameter gives an empty string.
        srcUrl!!.getQueryParameter("imgurl") ?: ""
    } else {
        ""
    }
    if (yes(urlStr!!.isNotEmpty())) {
        // ThumbLoadListener fills this in once the thumbnail is ready; because it is a weak
        // reference, the drawable may be reclaimed and the fallback may then find nothing.
        val thumbRef = Ref.ObjectRef<WeakReference<Drawable>?>()
        thumbRef.element = null
        Glide.with(fragment.requireContext())
            .load(urlStr)
            .thumbnail(
                Glide.with(fragment.requireContext())
                    .load(thumbNailData.element)
                    .listener(ThumbLoadListener(urlStr, thumbRef))
            ) // thumb
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.d("load google full url fail $urlStr")
                    // Falls back to the thumbnail captured by ThumbLoadListener if it is still
                    // reachable; otherwise the view is not changed here.
                    val th = thumbRef.element?.get()
                    th?.also {
                        Logger.d("load google thumb back")
                        view.setImageDrawable(it)
                    }
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.d("load google full url success $urlStr")
                    // The drawable is set here directly, and returning true keeps Glide from also
                    // delivering it to the target.
                    view.setImageDrawable(resource)
                    return true
                }
            })
            .into(view)
    } else {
        // Reached when the fetch gave nothing or the address had no imgurl parameter.
        normalLoad()
    }
}
