/*
 * Tracks the page loads of the search WebView through two flags on the model, loadingFinished and
 * redirect, shared by the first three callbacks. A new URL requested before the last page finished
 * marks a redirect, onPageStarted clears it, and onPageFinished counts only a finish with no
 * redirect pending. That finish starts scrollWeb once per search, by flipping mLoadingData from
 * true to false. A main-frame error sets loadingError and sends the error, which also keeps the
 * later finish from starting the scroll.
 */
package com.galvalio.imagesearch.models

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.orhanobut.logger.Logger

/**
 * Client of the search WebView. A load that starts before the last page finished is a redirect, and
 * that page's finish is skipped; once the running search's page has finished, scrollWeb reads it
 * (one scroll job per search).
 */
internal fun createWebViewClient(model: GoogleSearchModel): WebViewClient = object : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Example: page A is still loading when URL B is requested, so redirect becomes true and
        // A's finish is not taken as final.
        if (!model.loadingFinished) {
            model.redirect = true
        }
        model.loadingFinished = false
        // false lets the WebView load the URL itself instead of passing it to another app.
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The page that a redirect led to has started: its finish is the one to wait for.
        model.loadingFinished = false
        model.redirect = false
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only the search page's own load, before its scroll job starts, fails the search.
        if (request?.isForMainFrame == true && model.sessionKey.isNotEmpty() && model.mLoadingData.get()) {
            Logger.d("search page error ${error?.errorCode}")
            model.loadingError.set(true)
            // loadingError stays set, so the finish that follows this failed load does not start
            // scrollWeb.
            model.sendError()
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (!model.redirect) {
            model.loadingFinished = true
        }
        if (model.loadingFinished && !model.redirect) {
            Logger.d("page finished $url")
            if (url != "about:blank" && model.currentQuery.isNotEmpty() && model.sessionKey.isNotEmpty()
                && !model.loadingError.get() && model.mLoadingData.compareAndSet(true, false)) {
                model.scrollWeb()
            }
        } else {
            // A finish that arrived during a redirect only clears the flag, so the next finish can
            // count.
            model.redirect = false
        }
    }
}

/**
 * A plain chrome client with default behaviour.
 */
internal fun createWebChromeClient(): WebChromeClient = WebChromeClient()
