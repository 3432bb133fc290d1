/*
 * Listens to a native ad load and reports failures. A failure is logged to the logger, Crashlytics
 * and analytics, and resumes the waiting continuation with a PreloadAd that carries the error.
 * Loaded, clicked, impression and closed events only log, so a successful load must resume the
 * continuation elsewhere.
 */
package com.galvalio.imagesearch.ui.search

import com.galvalio.imagesearch.utils.CrashlyticsUtils
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.orhanobut.logger.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class PreloadAdListener(
    val adUuid: String,
    val continuation: Continuation<GoogleSearchFragment.PreloadAd>,
    val adLoaderRef: Ref.ObjectRef<AdLoader?>,
) : AdListener() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Line breaks are removed from the error text so the entry stays on one log line.
        Logger.d(
            "native ad adError ${
                ("$adError"
                    .replace("\n", "")
                    .replace("\r", ""))
            } for $adUuid"
        )
 	CrashlyticsUtils.log( "[ADS]load ad fail ${
            adError.code
        }, reason=${
            adError.message
        } for $adUuid")
        FirebaseAnalyticsHelper.logEvent("load_ad_fail")
        // A continuation can be resumed only once, so a second failure callback, or a success
        // already resumed through the same continuation, makes this call throw
        // IllegalStateException.
        continuation.resume(
            GoogleSearchFragment.PreloadAd().apply {
                nativeAd = null
                this.adError = adError
                // The loader is read from the ref when the failure arrives, so a loader stored
                // into the ref after this listener was built is still returned.
                adLoader = adLoaderRef.element
                uuid = adUuid
            },
        )
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        FirebaseAnalyticsHelper.logEvent(
            "load_ad_loaded",
        )
        Logger.d("native ad loaded for $adUuid")
    }

    override fun onAdClicked() {
        super.onAdClicked()
        Logger.d("native ad clicked for $adUuid")
    }

    override fun onAdImpression() {
        super.onAdImpression()
        FirebaseAnalyticsHelper.logEvent(
            "load_ad_impression",
        )
        Logger.d("native ad Impression for $adUuid")
    }

    override fun onAdClosed() {
        super.onAdClosed()
        Logger.d("native ad Closed for $adUuid")
    }
}
