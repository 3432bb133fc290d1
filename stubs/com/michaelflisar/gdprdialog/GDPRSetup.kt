// Replacement for the GDPR dialog library's setup types (see GDPR.kt).
package com.michaelflisar.gdprdialog

import androidx.annotation.StyleRes

/**
 * A network carries only a name here; the library's networks also link to their privacy policies.
 */
class GDPRNetwork(val name: String)

object GDPRDefinitions {
    val ADMOB = GDPRNetwork("AdMob")
    val FIREBASE_ANALYTICS = GDPRNetwork("Firebase Analytics")
    val FIREBASE_CRASH = GDPRNetwork("Firebase Crashlytics")
}

enum class GDPRLocation {
    IN_EAA_OR_UNKNOWN,
}

/** What the consent dialog shows and allows. */
class GDPRSetup(vararg networks: GDPRNetwork) {
    internal val networks = networks.toList()
    internal var privacyPolicy: String? = null
        private set
    internal var allowNoConsent = true
        private set
    internal var forceSelection = false
        private set
    internal var customDialogTheme = 0
        private set

    fun withPrivacyPolicy(url: String) = apply { privacyPolicy = url }

    fun withAllowNoConsent(allow: Boolean) = apply { allowNoConsent = allow }

    fun withForceSelection(force: Boolean) = apply { forceSelection = force }

    fun withCustomDialogTheme(@StyleRes theme: Int) = apply { customDialogTheme = theme }
}
