// Replacement for the GDPR dialog library's GDPRPreperationData (see GDPR.kt); it carries nothing.
package com.michaelflisar.gdprdialog.helper

class GDPRPreperationData
