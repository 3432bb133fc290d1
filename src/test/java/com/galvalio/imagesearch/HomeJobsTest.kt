/*
 * Exercises the home screen against local servers. JSON built by trendsJson is served, downloaded,
 * cached in SearchHistory's preferences and parsed per country code, then shown in the home list
 * next to the saved search history. Tests open home through the drawer, find rows by their text in
 * the adapter's item list, click them, and wait until the search screen has loaded the matching
 * query. MoreTrends is reached as a tagged child fragment of the single HomeFragment. Every string
 * carries the test's tag, because SearchHistory is shared across tests.
 */
package com.galvalio.imagesearch

import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.galvalio.imagesearch.ui.home.HomeFragment
import com.galvalio.imagesearch.ui.home.MoreTrends
import com.galvalio.imagesearch.ui.search.AllInOneSearchFragment
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home screen jobs: trends download, home list with its row actions, more-trends dialog. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /** A word of this test's own, so trends and history left by other tests never match. */
    private val tag = java.lang.Long.toString(System.nanoTime(), 36)

    @Test
    fun trendsDownloadIsCachedAndParsedPerCountry() {
        // Uses an upper-case US key and a lower-case gb key. Launching the app with this JSON
        // starts the download.
        val json = trendsJson("US" to listOf("us1$tag", "us2$tag"), "gb" to listOf("gb1$tag"))
        val activity = AppTestSupport.launchApp(json)
        openHome(activity)

        // The download runs in the background, so the parsed US list is polled rather than read at
        // once.
        AppTestSupport.waitFor("the served trends") { SearchHistory.getTrend("US") == listOf("us1$tag", "us2$tag") }
        // The raw JSON text is cached unchanged under TRENDS.
        assertEquals(json, searchHistoryPrefs().getString("TRENDS", null))
        // A lowercase key is found too, a country that the JSON lacks has none.
        assertEquals(listOf("gb1$tag"), SearchHistory.getTrend("GB"))
        assertEquals(emptyList<String>(), SearchHistory.getTrend("JP"))
    }

    @Test
    fun failedTrendsDownloadKeepsTheCache() {
        val json = trendsJson("US" to listOf("kept$tag"))
        // startServers only serves the JSON, so download() alone triggers the fetch here.
        AppTestSupport.startServers(json)
        assertEquals(json, download())

        // With a 500 status the next download returns an empty string. The new JSON is never
        // cached, so the kept trend still comes from TRENDS.
        servers.LocalServers.trendsStatus = 500
        servers.LocalServers.trendsJson = trendsJson("US" to listOf("lost$tag"))
        assertEquals("", download())
        assertEquals(listOf("kept$tag"), SearchHistory.getTrend("US"))
        assertEquals(json, searchHistoryPrefs().getString("TRENDS", null))
    }

    @Test
    fun homeListsTrendsAndHistoryAndSearchesAClickedRow() {
        // Eight trends are served, but the home list shows six of them.
        val trends = (1..8).map { "t$it$tag" }
        val activity = AppTestSupport.launchApp(trendsJson("US" to trends))
        val now = System.currentTimeMillis()
        // The two history items are a second apart, so newer must be listed first.
        SearchHistory.addHistory(SearchHistoryItem("older$tag", now - 1000))
        SearchHistory.addHistory(SearchHistoryItem("newer$tag", now))
        val rv = openHome(activity)
        AppTestSupport.waitFor("the served trends") { SearchHistory.getTrend("US") == trends }
        // Home opened before the trends were saved, so the header's refresh reloads the list to
        // take them in.
        rowOf(rv, activity.getString(R.string.head_trend)).findViewById<View>(R.id.historyRefresh).performClick()
        AppTestSupport.waitFor("the list reloaded") { homeItems(rv).any { it.text in trends } }

        val items = homeItems(rv)
        // Layout: index 0 is the trend header, 1 to 6 are trends, 7 is the history header, and 8
        // onward is the whole history, newest first.
        assertEquals(activity.getString(R.string.head_trend), items[0].text)
        // subList(1, 7) covers indices 1 to 6. The distinct count of 6 holds only if no trend
        // repeats.
        assertEquals(6, items.subList(1, 7).map { it.text }.filter { it in trends }.distinct().size)
        assertEquals(activity.getString(R.string.head_history), items[7].text)
        val history = items.drop(8)
        // History rows follow getHistory in order, including items left by other tests, and are
        // sorted by time descending.
        assertEquals(SearchHistory.getHistory().map { it.text }, history.map { it.text })
        assertEquals(history.sortedByDescending { it.time }, history)
        assertTrue(history.indexOfFirst { it.text == "newer$tag" } < history.indexOfFirst { it.text == "older$tag" })
        // A list that getHistory gave stays readable after the history changes; an item's json reads back.
        val kept = SearchHistory.getHistory()
        SearchHistory.addHistory(SearchHistoryItem("later$tag", now + 1))
        assertEquals(history.map { it.text }, kept.map { it.text })
        val item = SearchHistory.getHistory("newer$tag")!!
        // serial and then deSerial must give back the same text.
        assertEquals("newer$tag", item.deSerial(item.serial(item))!!.text)

        rowOf(rv, "older$tag").performClick()
        assertSearched(activity, "older$tag")
        // Searched again, the item is saved with a new time: first in the home list.
        AppTestSupport.waitFor("history updated") { homeItems(rv)[8].text == "older$tag" }
    }

    @Test
    fun homeRowsDeleteHistoryOpenMoreTrendsAndSearchTrendsUnsaved() {
        val activity = AppTestSupport.launchApp(trendsJson("US" to listOf("trend$tag")))
        SearchHistory.addHistory(SearchHistoryItem("gone$tag", System.currentTimeMillis()))
        val rv = openHome(activity)
        AppTestSupport.waitFor("the served trends") { SearchHistory.getTrend("US") == listOf("trend$tag") }

        // The delete must drop the row, the in-memory item and the text stored under HISTORY_ITEM.
        rowOf(rv, "gone$tag").findViewById<View>(R.id.historyDelete).performClick()
        AppTestSupport.idle(100)
        assertFalse(homeItems(rv).any { it.text == "gone$tag" })
        assertNull(SearchHistory.getHistory("gone$tag"))
        assertFalse(searchHistoryPrefs().getString("HISTORY_ITEM", "")!!.contains("gone$tag"))

        // Refreshing first makes the trend row exist before it is clicked later.
        rowOf(rv, activity.getString(R.string.head_trend)).findViewById<View>(R.id.historyRefresh).performClick()
        AppTestSupport.waitFor("the list reloaded") { homeItems(rv).any { it.text == "trend$tag" } }
        rowOf(rv, activity.getString(R.string.head_trend)).findViewById<View>(R.id.historyMore).performClick()
        AppTestSupport.idle(100)
        assertTrue(moreTrends(activity)!!.dialog!!.isShowing)
        // The idle lets the fragment removal finish before the trend row is clicked.
        moreTrends(activity)!!.dismissAllowingStateLoss()
        AppTestSupport.idle(100)

        rowOf(rv, "trend$tag").performClick()
        assertSearched(activity, "trend$tag")
        // Unlike a clicked history row, a searched trend is not saved to history.
        assertNull(SearchHistory.getHistory("trend$tag"))
    }

    @Test
    @Config(qualifiers = "en-rAU")
    fun moreTrendsListsTheLanguagesCountriesAndSearchesAPickedTrend() {
        // The locale here is English with country AU, set by the Config qualifiers.
        val activity = AppTestSupport.launchApp(
            trendsJson("US" to listOf("us$tag"), "AU" to listOf("au$tag"), "GB" to listOf("gb$tag"), "DE" to listOf("de$tag"))
        )
        openHome(activity)
        AppTestSupport.waitFor("the served trends") { SearchHistory.getTrend("AU") == listOf("au$tag") }
        // The trends downloaded as home opens are listed the next time it opens.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_gallery, 0)
        val rv = openHome(activity)
        rowOf(rv, activity.getString(R.string.head_trend)).findViewById<View>(R.id.historyMore).performClick()
        AppTestSupport.idle(200)
        val dialog = moreTrends(activity)!!
        val spinner = dialog.viewBinding.countryList as Spinner
        val countries = (0 until spinner.count).map { (spinner.getItemAtPosition(it) as MoreTrends.CountryItem).code }
        // DE has trends in the JSON but is not offered, so the offered countries are not taken
        // from the JSON keys.
        assertEquals(listOf("US", "GB", "AU"), countries)
        // Position 2 is AU, the country of the en-rAU qualifier.
        assertEquals(2, spinner.selectedItemPosition)
        val trendsList = dialog.viewBinding.trends
        AppTestSupport.waitFor("the country's trends") { trendTexts(trendsList) == listOf("au$tag") }

        // Selecting GB reloads the dialog's list asynchronously.
        spinner.setSelection(1)
        AppTestSupport.waitFor("the picked country's trends") { trendTexts(trendsList) == listOf("gb$tag") }
        rowOf(trendsList, "gb$tag").performClick()
        assertSearched(activity, "gb$tag")
        // Picking a trend closes the dialog, so its fragment is gone.
        assertNull(moreTrends(activity))
    }

    /**
     * Builds one entry per code, each with an image_trends array of item objects plus one query
     * object. For example, US with x gives
     * "US":{"image_trends":[{"type":"item","text":"x"},{"type":"query","text":"qUS<tag>"}]}. Texts
     * go in unescaped, so they must hold no quote or backslash.
     */
    private fun trendsJson(vararg countries: Pair<String, List<String>>) =
        countries.joinToString(",", "{", "}") { (code, texts) ->
            val items = texts.map { "{\"type\":\"item\",\"text\":\"$it\"}" } + "{\"type\":\"query\",\"text\":\"q$code$tag\"}"
            "\"$code\":{\"image_trends\":[${items.joinToString(",")}]}"
        }

    /** Runs the app's trends download on the main thread, as the app does, and returns its result. */
    private fun download(): String {
        // Stays null until the awaited download finishes. A failed download's empty string is
        // still non-null and ends the wait.
        var result: String? = null
        MainScope().launch { result = SearchHistory.downloadTrendFile().await() }
        AppTestSupport.waitFor("the download") { result != null }
        return result!!
    }

    /** The preferences SearchHistory holds: those of the context it was created with in this sandbox. */
    private fun searchHistoryPrefs() = SearchHistory::class.java.getDeclaredField("Prefs")
        .apply { isAccessible = true }.get(SearchHistory) as SharedPreferences

    /**
     * The nav host's child manager holds the fragments of the drawer destinations.
     */
    private fun navHost(activity: SearchMainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager

    /**
     * The list is found by id in the activity, so it is read only after the navigation idle.
     */
    private fun openHome(activity: SearchMainActivity): RecyclerView {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_home, 0)
        AppTestSupport.idle(300)
        return activity.findViewById<RecyclerView>(R.id.historyList)!!
    }

    /**
     * single() requires exactly one HomeFragment. A missing MoreTrends tag gives null.
     */
    private fun moreTrends(activity: SearchMainActivity) = navHost(activity).fragments
        .filterIsInstance<HomeFragment>().single().childFragmentManager.findFragmentByTag("MoreTrends") as MoreTrends?

    private fun homeItems(rv: RecyclerView) = (rv.adapter as HomeFragment.HistoryAdapter).listOfItems

    /**
     * Only for a MoreTrends list, since the cast fails on any other adapter.
     */
    private fun trendTexts(rv: RecyclerView) = (rv.adapter as MoreTrends.TrendsAdapter).listOfItems.map { it.text }

    /** The row showing [text], scrolled into view. */
    private fun rowOf(rv: RecyclerView, text: String): View {
        // Any adapter other than the home list is treated as a MoreTrends list.
        val texts = when (val a = rv.adapter) {
            is HomeFragment.HistoryAdapter -> a.listOfItems.map { it.text }
            else -> trendTexts(rv)
        }
        val position = texts.indexOf(text)
        assertTrue("no row $text in $texts", position >= 0)
        // Scrolls first because only laid-out rows have a view holder to click.
        rv.scrollToPosition(position)
        AppTestSupport.idle(100)
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        // The shown text is checked too, so a holder bound to another item fails.
        assertEquals(text, row.findViewById<TextView>(R.id.historyText).text.toString())
        return row
    }

    /** The search screen is shown and its Google tab loaded the search of [text]. */
    private fun assertSearched(activity: SearchMainActivity, text: String) {
        // This lambda is evaluated again on each poll, because the search page may be created or
        // switched during the wait.
        val page = { AppTestSupport.searchPage(activity)?.takeIf { it.searchType == GoogleSearchModel.SearchType.GOOG } }
        AppTestSupport.waitFor("the search of $text") {
            // The url must contain q= with the encoded text followed by an ampersand, so a longer
            // query that starts with the same text does not match.
            page()?.currentPhotoListWeb?.let { shadowOf(it).lastLoadedUrl }?.contains("q=${Uri.encode(text)}&") == true
        }
        // Exactly one fragment in the nav host is visible, and it is the search screen.
        assertTrue(navHost(activity).fragments.single { it.isVisible } is AllInOneSearchFragment)
        assertEquals(text, page()!!.viewBinding!!.searchLocationText.text.toString())
    }
}
