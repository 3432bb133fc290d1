// Stand-in for Google Mobile Ads' InterstitialAd: loading always succeeds, on the main looper;
// show() only logs.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var isLoaded = false
        private set

    /**
     * Google's InterstitialAd throws when loadAd comes before adUnitId is set; nothing is checked
     * here.
     */
    fun loadAd(request: AdRequest) {
        Log.d(ADS_TAG, "interstitial loadAd $adUnitId")
        postMain { isLoaded = true }
    }

    fun show() {
        if (!isLoaded) {
            Log.d(ADS_TAG, "interstitial show: not loaded")
            return
        }
        isLoaded = false
        Log.d(ADS_TAG, "interstitial shown $adUnitId")
    }
}
