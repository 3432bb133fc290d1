/*
 * Logs rewarded ad load results, both the success and each failure overload (error object or bare
 * code), and does nothing else.
 */
package com.galvalio.imagesearch.ui.search

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.orhanobut.logger.Logger

class RewardAdLoadCallback : RewardedAdLoadCallback() {
    override fun onRewardedAdLoaded() {
        Logger.d("onRewardedAdLoaded")
    }

    override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
        Logger.d("onRewardedAdFailedToLoad $adError")
    }

    override fun onRewardedAdFailedToLoad(code: Int) {
        Logger.d("onRewardedAdFailedToLoad $code")
    }
}
