// Stand-in for Google Mobile Ads' UnifiedNativeAdView: a plain container (usable as a layout's root)
// that holds the ad given to it; its child views show whatever the app puts in them.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class UnifiedNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var ad: UnifiedNativeAd? = null

    /**
     * This only stores the ad; Google's view also tracks impressions and clicks.
     */
    fun setNativeAd(ad: UnifiedNativeAd) {
        this.ad = ad
    }
}
