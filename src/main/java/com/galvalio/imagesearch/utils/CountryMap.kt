package com.galvalio.imagesearch.utils

import java.util.Locale

/**
 * Language code -> (country code, as the trends JSON keys them -> country name in that language).
 * MoreTrends picks the last language whose code occurs in the locale string, so "en" comes last.
 */
val countryMap: Map<String, Map<String, String>> = linkedMapOf(
    "ar" to listOf("EG", "SA"),
    "zh" to listOf("TW", "HK", "SG"),
    "ja" to listOf("JP"),
    "ko" to listOf("KR"),
    "it" to listOf("IT", "CH"),
    "fr" to listOf("FR", "BE", "CA", "CH"),
    "de" to listOf("DE", "AT", "CH"),
    "es" to listOf("ES", "MX", "AR", "CL", "CO", "PE"),
    "pt" to listOf("BR", "PT"),
    "nl" to listOf("NL", "BE"),
    "ru" to listOf("RU", "UA"),
    "tr" to listOf("TR"),
    "pl" to listOf("PL"),
    "th" to listOf("TH"),
    "vi" to listOf("VN"),
    "id" to listOf("ID"),
    "en" to listOf("US", "GB", "AU", "CA", "IE", "IN", "NZ", "NG", "KE", "PH", "SG", "ZA")
).mapValues { (language, codes) ->
    codes.associateWith { Locale("", it).getDisplayCountry(Locale(language)) }
}
