/*
 * Sets up global services when the process starts. attachBaseContext runs first: it exposes this
 * instance through MyApp and installs a log adapter. Then onCreate gets analytics, starts the
 * remote config load, and initializes the GDPR library with a logger that forwards to Logger.
 */
package com.galvalio.imagesearch

import android.app.Application
import android.content.Context
import com.galvalio.imagesearch.log.EmptyLogAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import com.michaelflisar.gdprdialog.GDPR
import com.orhanobut.logger.Logger

class ImageSearchApplication : Application(), TheApp {
    var appContext  :Context ?= null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    override fun onCreate() {
        super.onCreate()

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Touch the object so its remote config setup runs
        CloudConfig

        //GDPR Init
        GDPR.getInstance().init(this).initLogger(object : GDPR.ILogger {
            override fun debug(tag: String, msg: String) {
                Logger.d("GDPRCheck [$tag]", msg)
            }

            override fun error(tag: String, msg: String, tr: Throwable) {
                Logger.e("GDPRCheck [$tag]", msg, tr)
            }
        })
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        appContext = this
        MyApp.app = this
        Logger.addLogAdapter(EmptyLogAdapter())
    }

    /**
     * Throws if read before attachBaseContext has set appContext.
     */
    override val context: Context get() {
        return appContext!!
    }
}
