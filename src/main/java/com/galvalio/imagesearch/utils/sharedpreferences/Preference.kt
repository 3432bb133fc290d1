/*
 * A property delegate backed by one key of the app's default SharedPreferences. Reads pick the
 * typed getter from the runtime type of the default, and writes go through putAny. The preferences
 * object is fetched lazily, so the context is first used on the first read or write.
 */
package com.galvalio.imagesearch.utils.sharedpreferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.galvalio.imagesearch.prefs.putAny
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes one key of the default SharedPreferences; the default is returned while the key
 * is unset. Only String, Long, Int, Boolean and Float are supported.
 */
class Preference<T>(val context: Context, val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The getter comes from the default's type, not the stored value: a default of 0 reads
        // with getInt, 0L with getLong.
        when (default) {
            is String -> getString(name, default)
            is Long -> getLong(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("Type of preference $name is not supported")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        prefs.putAny(name, value as Any)
    }
}
