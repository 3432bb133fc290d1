/*
 * Glide listener for the thumbnail request in loadFullImage. When the thumbnail loads, it stores a
 * weak reference to the drawable in the shared holder, so the full-image failure handler can show
 * it later. A failed thumbnail load is only logged.
 */
package com.galvalio.imagesearch.ui.search

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class ThumbLoadListener(
    private val sourceUrl: String,
    private val thumbRef: Ref.ObjectRef<WeakReference<Drawable>?>
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.d("load google thumb url fail")
        // Returning false lets Glide go on with its normal failure handling for the thumbnail
        // request.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.d("load google thumb url success, full is $sourceUrl")
        thumbRef.element = WeakReference(resource)
        // Returning true keeps Glide from handing the thumbnail to the target, so the weak
        // reference is the only record of it.
        return true
    }
}
