// Stand-in for Google Mobile Ads' RewardedAdLoadCallback.
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.LoadAdError

open class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(adError: LoadAdError) {}
    open fun onRewardedAdFailedToLoad(code: Int) {}
}
