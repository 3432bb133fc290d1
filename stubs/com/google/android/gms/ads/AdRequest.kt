// Stand-in for Google Mobile Ads' AdRequest: carries nothing, as no ad is requested from a server.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
