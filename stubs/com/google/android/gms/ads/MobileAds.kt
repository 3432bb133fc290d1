// Stand-in for Google Mobile Ads (play-services-ads): no ad service is contacted and no real ad is
// loaded; every load "succeeds" through the caller's listener, posted on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

internal const val ADS_TAG = "AdsStandIn"

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [block] later on the main looper, as the ad callbacks are delivered. */
internal fun postMain(block: () -> Unit) {
    mainHandler.post(block)
}

object MobileAds {
    fun initialize(context: Context, onComplete: () -> Unit) {
        Log.d(ADS_TAG, "initialize")
        postMain(onComplete)
    }

    /**
     * This only logs, since there is no ad audio to mute.
     */
    fun setAppMuted(muted: Boolean) {
        Log.d(ADS_TAG, "setAppMuted $muted")
    }
}
