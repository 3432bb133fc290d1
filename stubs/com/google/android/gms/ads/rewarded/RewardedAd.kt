// Stand-in for Google Mobile Ads' RewardedAd: loading always succeeds; show() reports opened, the
// reward and closed, in that order, on the main looper. An ad shows once, then must be loaded again.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.ADS_TAG
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.postMain

class RewardedAd(context: Context, private val adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        Log.d(ADS_TAG, "rewarded loadAd $adUnitId")
        postMain {
            isLoaded = true
            callback.onRewardedAdLoaded()
        }
    }

    /**
     * activity is unused, and nothing is put on screen.
     */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) {
            postMain { callback.onRewardedAdFailedToShow(AdError(1, "Ad not loaded", "stand-in")) }
            return
        }
        isLoaded = false
        Log.d(ADS_TAG, "rewarded shown $adUnitId")
        postMain {
            callback.onRewardedAdOpened()
            // The reward is always type "reward" with amount 1; Google's reward comes from the ad
            // unit's settings.
            callback.onUserEarnedReward(RewardItem("reward", 1))
            callback.onRewardedAdClosed()
        }
    }
}
