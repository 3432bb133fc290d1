// Stand-in for Google Mobile Ads' UnifiedNativeAd: a placeholder with fixed texts, no real ad.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.VideoController

class UnifiedNativeAd {
    val headline: String = "Ad"
    val body: String = "Placeholder ad"
    val callToAction: String = "Open"
    val videoController = VideoController()

    /**
     * This does nothing, whereas Google's version frees the ad's resources.
     */
    fun destroy() {}

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}
