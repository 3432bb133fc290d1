/*
 * Wraps one FirebaseAnalytics instance, created when the object is first used, and turns app
 * events into named Firebase events with parameter bundles. The init block builds the instance
 * from the application context, then sets the user id and two user properties. While the shared
 * field is null, every method returns without logging, so callers need no particular call order.
 */
package com.galvalio.imagesearch.utils

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.galvalio.imagesearch.MyApp
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseAnalyticsHelper {
    private const val INSTALL_EVENT = "grid_install"
    private const val MAIN_DATA_EVENT = "grid_maindata_android"
    private const val PREMIUM_PLAN = "grid_premium_plan"

    /**
     * Null when getInstance failed. It is public and mutable, so any caller may replace or clear
     * it.
     */
    var firebaseAnalytics: FirebaseAnalytics? = null

    init {
        try {
            // A null MyApp.app also throws here; that exception is caught and logged the same way,
            // leaving the field null.
            firebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.app!!.context)
        } catch (e: Exception) {
            CrashlyticsUtils.logException(e)
        }
        if (firebaseAnalytics != null) {
            var aidLastDigit = ""
            val aid = GdprCheckUtils.getAndroidID()
            // The raw id is set before the empty check below, so a null or empty id is passed
            // through unchanged.
            firebaseAnalytics!!.setUserId(aid)

            if (!TextUtils.isEmpty(aid)) {
                // Keeps only the final character; for example, an id ending in "c" gives "c".
                aidLastDigit = aid!!.substring(aid.length - 1)
            }
            firebaseAnalytics!!.setUserProperty("aid_last_digit", aidLastDigit)

            // Sent as the string "1" or "0", not as a number or boolean.
            firebaseAnalytics!!.setUserProperty(
                "is_eu_user",
                if (GdprCheckUtils.needToComplyWithGdpr(MyApp.app!!.context)) {
                    1.toString()
                } else 0.toString()
            )
        }
    }
    fun reportMainDataEvent(
        gpchannel: String,
        userLoginType: Int,
        userType: Int,
        liteInstalled: Int,
        isForegroundReport: Boolean,
        fromBootComplete: Boolean
    ) {
        firebaseAnalytics ?: return

        val bundle = Bundle()
        bundle.putString("gpchannel", gpchannel)
        bundle.putInt("userLoginType", userLoginType)
        bundle.putInt("userType", userType)
        bundle.putInt("lite_installed", liteInstalled)
        // Booleans become readable labels, so filters match "foreground"/"background" and
        // "yes"/"no".
        bundle.putString("is_foreground", if (isForegroundReport) "foreground" else "background")
        bundle.putString("boot_complete", if (fromBootComplete) "yes" else "no")
        firebaseAnalytics!!.logEvent(MAIN_DATA_EVENT, bundle)
    }
    fun reportInstallEvent(gpchannel: String) {
        if (firebaseAnalytics == null) {
            return
        }
        val bundle = Bundle()
        bundle.putString("gpchannel", gpchannel)
        firebaseAnalytics!!.logEvent(INSTALL_EVENT, bundle)
    }
    fun reportOnResume(classs: Class<*>, modeString: String) {
        if (firebaseAnalytics == null) {
            return
        }
        // The event name is the class simple name followed by the mode; for example, MainActivity
        // with "_resume" gives "MainActivity_resume". No parameters are sent.
        val item = classs.simpleName + modeString
        firebaseAnalytics!!.logEvent(item, null)
    }

    fun logEvent(eventName: String?, bundle: Bundle? = null) {
        firebaseAnalytics ?: return
        // A null eventName throws NullPointerException here, and nothing catches it.
        firebaseAnalytics!!.logEvent(eventName!!, bundle)
    }

    fun logDownloadSource(act: Int = 0) {
        if (firebaseAnalytics == null) {
            return
        }
        val bundle = Bundle()
        bundle.putInt("act", act)
        firebaseAnalytics!!.logEvent("dnld_source_image", bundle)
    }

    fun logSearchEvent(eventName: String?, text: String, type: Int, totalCount: Int = 0) {
        if (firebaseAnalytics == null) {
            return
        }
        val bundle = Bundle()
        bundle.putString("text", text)
        bundle.putInt("type", type)
        bundle.putInt("total_count", totalCount)
        // As in logEvent, a null eventName throws instead of returning quietly.
        firebaseAnalytics!!.logEvent(eventName!!, bundle)
    }

    fun logFeedbackData(text: String) {
        if (firebaseAnalytics == null) {
            return
        }
        val bundle = Bundle()
        bundle.putString("text", text)
        firebaseAnalytics!!.logEvent("feedback", bundle)
    }

    fun setCurrentScreen(activity: Activity?, fragmentName: String?) {
        if (firebaseAnalytics == null) {
            return
        }
        // The activity must be non-null, or the call throws after the analytics check has passed.
        firebaseAnalytics!!.setCurrentScreen(activity!!, fragmentName, null)
    }

    fun reportPremiumPlanInfoc(
        operation: Byte,
        source: Byte,
        materialUid: String,
        materialCat: Byte,
        toolSource: Byte,
        staytime: Int,
        skuAnnual: String,
        skuMonthly: String,
        errorCode: Int,
        firebaseRemoteConfig: Byte
    ){
        if (firebaseAnalytics == null) {
            return
        }
        val bundle = Bundle()
        bundle.putByte("operation", operation)
        bundle.putByte("source", source)
        bundle.putString("ma_uid", materialUid)
        bundle.putByte("ma_cat", materialCat)
        bundle.putByte("tool_source", toolSource)
        bundle.putInt("staytime", staytime)
        bundle.putString("sku_annual", skuAnnual)
        bundle.putString("sku_monthly", skuMonthly)
        bundle.putInt("errorcode", errorCode)
        // Unlike the other byte fields, this one is widened to Int; a byte of -1 is stored as -1.
        bundle.putInt("firebase_config", firebaseRemoteConfig.toInt())
        try {
            firebaseAnalytics!!.logEvent(PREMIUM_PLAN, bundle)
        }catch (e: Error){
            CrashlyticsUtils.logException(e)
        }
    }
}
