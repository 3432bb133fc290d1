/*
 * Turns rewarded-ad show events into a single result for a suspended coroutine. After the ad
 * closes, it asks the fragment to load the next rewarded ad.
 */
package com.galvalio.imagesearch.ui.search

import com.galvalio.imagesearch.utils.safeResume
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.orhanobut.logger.Logger
import kotlin.coroutines.Continuation

// Resumes with 0 when the ad opens and 1 when it fails to show
internal class RewardAdCallback(
    private val cont: Continuation<Int>,
    private val fragment: GoogleSearchFragment
) : RewardedAdCallback() {
    override fun onRewardedAdOpened() {
        Logger.d("onRewardedAdOpened")
        cont.safeResume(0)
    }

    override fun onRewardedAdClosed() {
        Logger.d("onRewardedAdClosed")
        // Closing does not resume the continuation; it only asks the fragment to load another ad.
        fragment.loadRewardAd()
    }

    override fun onUserEarnedReward(reward: RewardItem) {
        // Earning a reward is only logged and does not change the resumed value.
        Logger.d("onUserEarnedReward")
    }

    override fun onRewardedAdFailedToShow(adError: AdError) {
        Logger.d("onRewardedAdFailedToShow")
        cont.safeResume(1)
    }
}
