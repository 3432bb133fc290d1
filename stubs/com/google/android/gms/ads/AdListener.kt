// Stand-in for Google Mobile Ads' AdListener: callbacks of a banner, interstitial or native ad.
package com.google.android.gms.ads

/**
 * Open here, while the SDK's AdListener is abstract.
 */
open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
    open fun onAdClosed() {}
}
