// Stand-in for Google Mobile Ads' AdSize (width/height in dp, -1 = full width, -2 = auto height).
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize(-1, -2)
    }
}
