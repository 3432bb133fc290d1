// Stand-in for Google Mobile Ads' native AdLoader: loadAd hands a placeholder UnifiedNativeAd to the
// listener on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    var isLoading = false
        private set

    /**
     * The request is ignored and loading never fails, unlike the SDK, which may call
     * onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) {
        Log.d(ADS_TAG, "native loadAd $adUnitId")
        isLoading = true
        postMain {
            isLoading = false
            nativeListener?.onUnifiedNativeAdLoaded(UnifiedNativeAd())
            adListener?.onAdLoaded()
        }
    }

    /**
     * The context is unused.
     */
    class Builder(context: Context, private val adUnitId: String) {
        private var nativeListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) =
            apply { nativeListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, nativeListener, adListener)
    }
}
