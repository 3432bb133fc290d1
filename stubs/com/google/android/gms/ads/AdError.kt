// Stand-in for Google Mobile Ads' AdError and LoadAdError.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

/**
 * Unlike the SDK's LoadAdError, this stub has no getResponseInfo.
 */
class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
