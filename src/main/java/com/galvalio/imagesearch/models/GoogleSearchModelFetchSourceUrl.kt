/*
 * Builds the coroutine body that turns a polled cache lookup into a single resume of a suspended
 * caller. The WebView fills the model's href cache on its own; this loop only reads it, so it
 * needs no lock of its own beyond what the model provides.
 */
package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.utils.safeResume
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits up to waitTime ms for the href of dataId that HtmlViewer.onFetchHref stores in idUrlMap,
 * then resumes cont once with it, or with "" when none came. completion is unused (callers pass null).
 */
internal fun fetchSourceUrlBlock(
    cont: Continuation<String>,
    completion: Any?,
    model: GoogleSearchModel,
    dataId: String,
    waitTime: Int,
): suspend CoroutineScope.() -> Unit = {
    val start = System.currentTimeMillis()
    try {
        // Polls every 50 ms; e.g. waitTime 3000 allows about 60 checks before the loop gives up. A
        // waitTime of 0 or less skips the loop.
        while (model.getCachedSourceUrl(dataId).isEmpty() && System.currentTimeMillis() - start < waitTime) {
            delay(50)
        }
    } finally {
        // In finally, so cont is resumed through safeResume even when delay throws because the
        // coroutine was cancelled.
        cont.safeResume(model.getCachedSourceUrl(dataId))
    }
}
