/*
 * Keeps the user's search history in memory and in default shared preferences, and supplies
 * image-trend suggestions taken from JSON downloaded over HTTP. On first use, the singleton loads
 * the stored history, then downloads the trends in a main-scope coroutine and signals
 * historyUpdateChannel. addHistory and deleteHistory change the text-keyed map, rebuild a sorted
 * list from it, save that list as JSON and signal the channel. getTrend parses the downloaded
 * trends and returns those for one country, by default the system locale's.
 */
package com.galvalio.imagesearch

import android.content.Context
import android.content.res.Resources
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.ViewModel
import com.galvalio.imagesearch.prefs.putAny
import com.galvalio.imagesearch.utils.safeResume
import com.galvalio.imagesearch.utils.suspendFuncWrap
import com.galvalio.imagesearch.utils.sharedpreferences.Preference
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object SearchHistory : ViewModel(), CoroutineScope by MainScope() {
    /**
     * Keyed by search text, so adding a text that is already present replaces the older item
     * instead of duplicating it.
     */
    private val history = HashMap<String, SearchHistoryItem>()
    private val historyList = ArrayList<SearchHistoryItem>()
    /**
     * Property initializers run before the init block, so this must be set before loadHistoryItems
     * reads it.
     */
    private val Prefs = PreferenceManager.getDefaultSharedPreferences(
        MyApp.app?.context
    )
    /**
     * A rendezvous channel used with offer: a signal reaches only a receiver already suspended in
     * receive, and is dropped otherwise.
     */
    val historyUpdateChannel = Channel<Unit>()
    private var trendsJson: String by Preference(
        MyApp.app!!.context,
        "TRENDS",
        ""
    )
    /**
     * Replaced by getTrend with the country keys of the trends JSON whenever that JSON has at
     * least one key.
     */
    var trendsCountrys: Set<String> = HashSet<String>()


    init {
        loadHistoryItems()
        // Main-scope coroutine: loading history is synchronous, but the update signal is sent only
        // after the download resumes, whether it succeeded or yielded "".
        launch {
            downloadTrendFile().await()
            historyUpdateChannel.offer(Unit)

        }
    }

    private fun loadHistoryItems() {
        try {
            val data = Prefs.getString("HISTORY_ITEM", "")
            val listType = object : TypeToken<List<SearchHistoryItem>>() {}.type
            // With the default "", Gson yields null, so the loop is skipped and history starts
            // empty; any parse exception is swallowed.
            val itemList = (Gson().fromJson<List<SearchHistoryItem>?>(data, listType))
            history.clear()
            historyList.clear()
            itemList?.forEach {
                // Only text and time are copied into fresh items.
                val item = SearchHistoryItem(it.text, it.time)
                history[item.text] = item
                historyList.add(item)
            }
        } catch (ex: Exception) {
        }
    }

    fun deleteHistory(text: String) {
        // An absent text still leads to a rewrite of the stored JSON and an update signal.
        if (history.containsKey(text)) {
            history.remove(text)
        }
        historyList.clear()
        history.forEach {
            historyList.add(it.value)
        }
        // Sorted by SearchHistoryItem's own ordering, so the saved order and getHistory's order
        // match.
        historyList.sort()

        val listType = object : TypeToken<List<SearchHistoryItem>>() {}.type
        try {
            val json = Gson().toJson(historyList, listType)
            Prefs.putAny("HISTORY_ITEM", json)
            historyUpdateChannel.offer(Unit)
        } catch (ex: Exception) {
        }
    }

    fun addHistory(item: SearchHistoryItem) {
        // Insert or replace by text, then rebuild the list from the map so list and map hold the
        // same items.
        history[item.text] = item
        historyList.clear()
        history.forEach {
            historyList.add(it.value)
        }
        historyList.sort()

        val listType = object : TypeToken<List<SearchHistoryItem>>() {}.type
        try {
            val json = Gson().toJson(historyList, listType)
            Prefs.putAny("HISTORY_ITEM", json)
            historyUpdateChannel.offer(Unit)
        } catch (ex: Exception) {
        }
    }

    fun getHistory(): List<SearchHistoryItem> {
        // A copy: addHistory and deleteHistory rebuild historyList, which a view of it can't survive.
        return ArrayList(historyList)
    }

    fun getHistory(str: String): SearchHistoryItem? {
        if (history.containsKey(str)) {
            return history[str]
        }
        return null
    }

    fun getTrend(countryName: String = ""): ArrayList<String> {
        // Returns an empty list whenever the context or asset can't be reached or the trends JSON
        // doesn't parse to an object.
        return MyApp.app?.context?.assets?.open("g_trend.json")?.use { inStream ->
            // The bundled asset is read, but the trends come from the downloaded JSON
            inStream.reader(Charsets.UTF_8).buffered().readText()
            val trends = try {
                Gson().fromJson(
                    trendsJson,
                    JsonObject::class.java
                )
            } catch (ex: Exception) {
                null
            }
            if (trends != null) {
                var country = countryName
                if (country.isNullOrEmpty()) {
                    // An explicit country wins; otherwise the locale country, falling back to
                    // "US".
                    country = getCountry(MyApp.app!!.context) ?: "US"
                }
                val ret = ArrayList<String>()
                if (trends.keySet().size > 0) {
                    trendsCountrys = trends.keySet()
                }
                // Keys are tried lowercase first, then uppercase: for "US", "us" is checked before
                // "US". A country under neither spelling gives an empty list.
                if (trends.has(country.lowercase(Locale.getDefault()))) {
                    try {
                        val arr = (trends.get(country.lowercase(Locale.getDefault())) as? JsonObject)!!.get("image_trends")
                        (arr as? JsonArray)?.forEach { jsonElement ->
                            try {
                                // Only array elements whose "type" is "item" contribute their
                                // "text"; a malformed element is skipped without losing the
                                // others.
                                if (jsonElement.asJsonObject.has("type")) {
                                    if (jsonElement.asJsonObject.get("type").asString == "item") {
                                        val text = jsonElement.asJsonObject.get("text")
                                        ret.add(text.asString)
                                    }
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    } catch (ex: Exception) {
                    }
                } else if (trends.has(country.uppercase(Locale.getDefault()))) {
                    try {
                        val arr =
                            (trends.get(country.uppercase(Locale.getDefault())) as? JsonObject)!!.get("image_trends")
                        (arr as? JsonArray)?.forEach { jsonElement ->
                            try {
                                if (jsonElement.asJsonObject.has("type")) {
                                    if (jsonElement.asJsonObject.get("type").asString == "item") {
                                        val text = jsonElement.asJsonObject.get("text")
                                        ret.add(text.asString)
                                    }
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    } catch (ex: Exception) {
                    }
                }
                ret
            } else {
                null
            }
        } ?: ArrayList<String>()
    }

    fun getCountry(context: Context): String? {
        val result: String?
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val sim = tm.simCountryIso
        // The country comes from the system locale and is uppercased with Locale.US; null when the
        // locale has none.
        result = getLocale().country
        return if (TextUtils.isEmpty(result)) {
            null
        } else result.uppercase(Locale.US)
    }

    private fun getLocale(): Locale {
        val locale: Locale = try {
            val listCompat = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            // The first locale of the system configuration; any exception there falls back to the
            // JVM default locale.
            listCompat[0]!!
        } catch (ex: Exception) {
            Locale.getDefault()
        }
        return locale
    }


    /**
     * Resolves to the response body on success and to "" on an HTTP error, a null body or a thrown
     * exception, so init's await always completes.
     */
    suspend fun downloadTrendFile(): Deferred<String> = suspendFuncWrap(coroutineContext, null) { _, continuation ->
        try {
            Logger.d("downloadFile from ${"https://api.imagetrends.example/api/trend/image/trends"}")
            Fuel.get("https://api.imagetrends.example/api/trend/image/trends")
                .response { _, _, result ->
                    val (bytes, error) = result
                    Logger.d("error: $error")
                    if (error != null) {
                        continuation.safeResume("")
                    } else {
                        val text = bytes?.let {
                            val str = it.toString(Charsets.UTF_8)
                            // Storing the body here is what later getTrend calls parse.
                            trendsJson = str
                            str
                        }
                        continuation.safeResume(text ?: "")
                    }
                }
        } catch (ex: Exception) {
            Logger.d("downloadFile ex $ex")
            continuation.safeResume("")
        }
    }

}

/**
 * Four distinct top-level integer codes, 0 through 3, readable without going through
 * SearchHistory.
 */
val TYPE_HISTORY = 0
val TYPE_TREND = 1
val TYPE_HEAD = 2
val TYPE_TREND_HEAD = 3
