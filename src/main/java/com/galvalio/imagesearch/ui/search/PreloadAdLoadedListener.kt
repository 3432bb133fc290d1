/*
 * Completes a pending native ad request by resuming the continuation with the loaded ad, no error,
 * the loader held in the ref and the request's id.
 */
package com.galvalio.imagesearch.ui.search

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.orhanobut.logger.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class PreloadAdLoadedListener(
    val adUuid: String,
    val continuation: Continuation<GoogleSearchFragment.PreloadAd>,
    val adLoaderRef: Ref.ObjectRef<AdLoader?>,
) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        Logger.d("native ad forUnifiedNativeAd for $adUuid")
        // Each load resumes once, so a second ad delivered to this listener throws
        // IllegalStateException.
        continuation.resume(
            GoogleSearchFragment.PreloadAd().apply {
                nativeAd = ad
                adError = null
                adLoader = adLoaderRef.element
                uuid = adUuid
            },
        )
    }
}
