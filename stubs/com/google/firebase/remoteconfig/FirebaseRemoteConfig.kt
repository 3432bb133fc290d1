// Replacement for Firebase Remote Config (its server can't be had): defaults come from an XML
// resource of <defaultsMap><entry><key/><value/></entry></defaultsMap>; fetch() reads a
// java.util.Properties file named by the system property "imagesearch.remoteconfig.file" (no
// property or no file: the fetch fails and the defaults stand); activate() makes the fetched values
// the active ones. Tasks complete at once and their listeners run synchronously, so values
// activated in a fetch listener are seen by the getters right after, already during app start.
package com.google.firebase.remoteconfig

import android.util.Log
import com.galvalio.imagesearch.MyApp
import com.google.android.gms.tasks.Task
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, String>()
    /**
     * The active values live only in memory, so after a restart the defaults apply until the next
     * fetch and activate; Firebase keeps activated values on disk.
     */
    private var active = mapOf<String, String>()
    private var fetched: Map<String, String>? = null

    /** The fetch interval is not used: the local file is read on every fetch. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Task(true)

    /** Reads the defaults from an XML resource (a res/xml id) of the application's context. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        return try {
            val parser = MyApp.app!!.context.resources.getXml(resourceId)
            val read = mutableMapOf<String, String>()
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "entry" -> { key = null; value = null }
                        "key" -> key = parser.nextText().trim()
                        "value" -> value = parser.nextText()
                    }
                } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "entry") {
                    key?.let { read[it] = value ?: "" }
                }
            }
            parser.close()
            // This merges into the defaults set earlier, so a key missing from a later defaults
            // resource still has its old value; Firebase's setDefaultsAsync replaces the defaults
            // instead.
            defaults.putAll(read)
            Task(true)
        } catch (e: Exception) {
            Log.w(TAG, "defaults not read", e)
            Task(false, exception = e)
        }
    }

    /** Reads the values that activate() will make active; the file is read on every call. */
    fun fetch(): Task<Void> {
        val path = System.getProperty(FILE_PROPERTY)
        if (path == null || !File(path).isFile) {
            Log.d(TAG, "fetch failed: no file ($FILE_PROPERTY=$path)")
            return Task(false, exception = IllegalStateException("no remote config file"))
        }
        return try {
            val properties = Properties()
            File(path).reader(Charsets.UTF_8).use { properties.load(it) }
            fetched = properties.stringPropertyNames().associateWith { properties.getProperty(it) }
            Task(true)
        } catch (e: Exception) {
            Log.w(TAG, "fetch failed", e)
            Task(false, exception = e)
        }
    }

    /** Result true when fetched values became active. */
    fun activate(): Task<Boolean> {
        val values = fetched ?: return Task(true, false)
        active = values
        fetched = null
        return Task(true, true)
    }

    private fun value(key: String) = active[key] ?: defaults[key]

    fun getString(key: String) = value(key) ?: ""

    fun getLong(key: String) = value(key)?.trim()?.toLongOrNull() ?: 0L

    fun getBoolean(key: String) = (value(key)?.trim()?.lowercase() ?: "") in TRUE_VALUES

    companion object {
        private const val TAG = "RemoteConfig"
        const val FILE_PROPERTY = "imagesearch.remoteconfig.file"
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance() = shared
    }
}
