// Stand-in for Google Mobile Ads' VideoController: the placeholder ads have no video.
package com.google.android.gms.ads

class VideoController {
    /**
     * This is stored but never called, as no video plays or ends here.
     */
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    fun hasVideoContent() = false

    abstract class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}
