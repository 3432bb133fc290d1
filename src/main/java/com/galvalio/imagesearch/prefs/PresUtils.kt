/*
 * Extension helpers that write or remove single SharedPreferences entries, each change committed
 * asynchronously through its own editor.
 */
package com.galvalio.imagesearch.prefs

import android.content.SharedPreferences

/**
 * Values of any other type are dropped without being stored or reported.
 */
fun SharedPreferences.putAny(name: String, any: Any) {
    if (any is String) {
        edit().putString(name, any).apply()
    } else if (any is Int) {
        edit().putInt(name, any).apply()
    } else if (any is Long) {
        edit().putLong(name, any).apply()
    } else if (any is Float) {
        edit().putFloat(name, any).apply()
    } else if (any is Boolean) {
        edit().putBoolean(name, any).apply()
    }
}

fun SharedPreferences.remove(name: String) {
    edit().remove(name).apply()
}
