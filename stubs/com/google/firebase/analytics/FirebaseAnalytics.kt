// Stand-in for Firebase Analytics: nothing is sent; every call is written to the Android log.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun setUserId(id: String?) {
        Log.d(TAG, "setUserId $id")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.d(TAG, "setUserProperty $name=$value")
    }

    /**
     * Names and params go unchecked here, whereas Firebase rejects invalid or reserved event
     * names.
     */
    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "logEvent $name $params")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.d(TAG, "setCurrentScreen ${activity.javaClass.simpleName} $screenName")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context) = shared
    }
}
