// Replacement for the GDPR dialog library's consent values (see GDPR.kt).
package com.michaelflisar.gdprdialog

enum class GDPRConsent {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    /**
     * Never set here, unlike the library, which gives it outside the EEA.
     */
    AUTOMATIC_PERSONAL_CONSENT,
}

class GDPRConsentState(val consent: GDPRConsent) {
    override fun toString() = "GDPRConsentState($consent)"
}
