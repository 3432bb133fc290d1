/*
 * Receives native ad video events; when playback ends it only calls the base callback.
 */
package com.galvalio.imagesearch.ui.search

import com.google.android.gms.ads.VideoController

class NativeAdVideoCallbacks : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        super.onVideoEnd()
    }
}
