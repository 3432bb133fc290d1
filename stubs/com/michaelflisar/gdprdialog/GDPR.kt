// Replacement for the GDPR consent dialog library (com.michaelflisar.gdprdialog): the consent is kept
// in the default SharedPreferences; showDialog shows a plain AlertDialog with the choices the setup
// allows, saves the choice and reports it to the callback.
package com.michaelflisar.gdprdialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData

class GDPR private constructor() {
    private var context: Context? = null
    private var logger: ILogger? = null

    interface IGDPRCallback {
        fun onConsentNeedsToBeRequested(data: GDPRPreperationData?)
        fun onConsentInfoUpdate(consentState: GDPRConsentState?, isNewState: Boolean)
    }

    interface ILogger {
        fun debug(tag: String, msg: String)
        fun error(tag: String, msg: String, tr: Throwable)
    }

    fun init(context: Context) = apply { this.context = context.applicationContext }

    fun initLogger(logger: ILogger) = apply { this.logger = logger }

    private fun prefs() = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }

    /** The stored consent; UNKNOWN when none is stored. */
    val consentState: GDPRConsentState
        get() = GDPRConsentState(
            prefs()?.getString(KEY_CONSENT, null)
                ?.let { runCatching { GDPRConsent.valueOf(it) }.getOrNull() }
                ?: GDPRConsent.UNKNOWN
        )

    fun resetConsent() {
        prefs()?.edit()?.remove(KEY_CONSENT)?.apply()
        logger?.debug(TAG, "consent reset")
    }

    /** Asks the activity to request consent when none is stored, else reports the stored one. */
    fun <T> checkIfNeedsToBeShown(activity: T, setup: GDPRSetup)
            where T : AppCompatActivity, T : IGDPRCallback {
        // setup is not read here, so no location check or other setup option changes whether
        // consent is requested, as it can in the library.
        if (context == null) init(activity)
        val state = consentState
        if (state.consent == GDPRConsent.UNKNOWN) {
            activity.onConsentNeedsToBeRequested(GDPRPreperationData())
        } else {
            activity.onConsentInfoUpdate(state, false)
        }
    }

    fun <T> showDialog(activity: T, setup: GDPRSetup, location: GDPRLocation)
            where T : AppCompatActivity, T : IGDPRCallback {
        if (context == null) init(activity)
        logger?.debug(TAG, "showing consent dialog, location $location")
        val partners = setup.networks.joinToString { it.name }
        val policy = setup.privacyPolicy?.let { "\n\nPrivacy policy: $it" } ?: ""
        // The texts are fixed English in a plain AlertDialog; the library's dialog has its own
        // layout and translated texts.
        val builder = AlertDialog.Builder(activity, setup.customDialogTheme)
            .setTitle("Your privacy")
            .setMessage("This app and its partners ($partners) use data from your device to show ads " +
                "and to measure how the app is used. May we show you personalised ads?$policy")
            .setCancelable(!setup.forceSelection)
            .setPositiveButton("Yes, personalised ads") { _, _ ->
                choose(activity, GDPRConsent.PERSONAL_CONSENT)
            }
            .setNegativeButton("Only non-personalised ads") { _, _ ->
                choose(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY)
            }
        if (setup.allowNoConsent) {
            builder.setNeutralButton("No consent") { _, _ -> choose(activity, GDPRConsent.NO_CONSENT) }
        }
        // The dialog is not held by a fragment, so it is lost when the activity is recreated; the
        // library's dialog is a DialogFragment that survives rotation.
        builder.show()
    }

    private fun choose(callback: IGDPRCallback, consent: GDPRConsent) {
        prefs()?.edit()?.putString(KEY_CONSENT, consent.name)?.apply()
        logger?.debug(TAG, "consent saved: $consent")
        callback.onConsentInfoUpdate(GDPRConsentState(consent), true)
    }

    companion object {
        private const val TAG = "GDPR"
        private const val KEY_CONSENT = "gdpr_dialog_consent"
        private val shared by lazy { GDPR() }

        @JvmStatic
        fun getInstance() = shared
    }
}
