// Stand-in for Google Mobile Ads' banner AdView: loadAd shows a plain "Ad" box instead of an ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /**
     * Unlike Google's AdView, this does not check that adSize and adUnitId are set, and the box is
     * 50 dp high whatever adSize says.
     */
    fun loadAd(request: AdRequest) {
        Log.d(ADS_TAG, "banner loadAd $adUnitId")
        postMain {
            if (childCount == 0) {
                addView(TextView(context).apply {
                    text = "Ad"
                    gravity = Gravity.CENTER
                    setTextColor(Color.BLACK)
                    setBackgroundColor(Color.LTGRAY)
                }, LayoutParams(LayoutParams.MATCH_PARENT, (50 * resources.displayMetrics.density).toInt()))
            }
            adListener?.onAdLoaded()
        }
    }
}
