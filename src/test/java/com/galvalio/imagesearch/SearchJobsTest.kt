/*
 * Robolectric tests of the search screen's tabs, driven as a user would through
 * AppTestSupport.launchApp and the views of GoogleSearchFragment. Robolectric's WebView loads
 * nothing, so the helpers play the page. search types and submits a word and waits for the load
 * URL, deliver fires the page callbacks, and answer waits for the app's injected script and hands
 * HTML to its "HtmlViewer" interface. googleTile and html build that HTML in the shape the app
 * parses, with data-* sizes and a closing data-status block. Each test then reads the grid through
 * the adapter and the view states through the page's binding.
 */
package com.galvalio.imagesearch

import android.net.Uri
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.galvalio.imagesearch.AppTestSupport.idle
import com.galvalio.imagesearch.AppTestSupport.launchApp
import com.galvalio.imagesearch.AppTestSupport.waitFor
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.galvalio.imagesearch.models.SearchGooglePhoto
import com.galvalio.imagesearch.ui.FilterPreferenceDialog
import com.galvalio.imagesearch.ui.search.GoogleSearchFragment
import com.galvalio.imagesearch.utils.HashUtils
import com.galvalio.imagesearch.utils.SearchConst
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Jobs 6-10 of the search screen (suggestions, Google and Pinterest search, filter, viewer), run from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {

    /**
     * Set at the start of each test; tab reads it, so it must be assigned before the first tab
     * call.
     */
    private lateinit var activity: SearchMainActivity

    /** The search page of tab [position] of AllInOneSearchFragment, shown. */
    private fun tab(position: Int): GoogleSearchFragment {
        // Jumps without smooth scrolling and then idles, so the tab's page exists and is shown
        // when it is looked up.
        activity.findViewById<ViewPager2>(R.id.pager).setCurrentItem(position, false)
        idle(100)
        return AppTestSupport.searchPage(activity, position)!!
    }

    /**
     * Gives an empty string when the page has no web view or nothing has loaded yet, so checks
     * like startsWith inside waits stay false instead of throwing.
     */
    private fun url(page: GoogleSearchFragment) = page.currentPhotoListWeb?.let { shadowOf(it).lastLoadedUrl } ?: ""

    /**
     * Uses the search button rather than the keyboard action; the wait ends once the web view
     * loads a URL starting with host, which is Google search by default.
     */
    private fun search(page: GoogleSearchFragment, text: String, host: String = "https://www.google.com/search") {
        page.viewBinding!!.searchLocationText.setText(text)
        page.viewBinding!!.searchImage.performClick()
        waitFor("the search page load") { url(page).startsWith(host) }
    }

    /** The host's part: the search page loads, then answers the scroll loop's script with [html]. */
    private fun deliver(page: GoogleSearchFragment, html: String) {
        val web = page.currentPhotoListWeb!!
        val shadow = shadowOf(web)
        val pageUrl = shadow.lastLoadedUrl
        // Called by hand in the order a real load would use, started and then finished, which
        // leads the app to load its script.
        shadow.webViewClient.onPageStarted(web, pageUrl, null)
        shadow.webViewClient.onPageFinished(web, pageUrl)
        answer(page, html)
    }

    /** The page's script hands its HTML to the app's "HtmlViewer" once the app asked for it. */
    private fun answer(page: GoogleSearchFragment, html: String) {
        val shadow = shadowOf(page.currentPhotoListWeb!!)
        // Waits until the app's last load is a javascript: URL, so the HTML arrives as the reply
        // to that script, as it would on a device.
        waitFor("the page script") { shadow.lastLoadedUrl.startsWith("javascript:") }
        (shadow.getJavascriptInterface("HtmlViewer") as GoogleSearchModel.MyJavaScriptInterface).showHTML(html)
    }

    /**
     * The original size is five times the thumbnail: the default 160 by 120 gives data-ow 800 and
     * data-oh 600, and 200 by 100 gives 1000 by 500, as asserted below.
     */
    private fun googleTile(id: String, src: String = "http://127.0.0.1:9/$id.jpg", tw: Int = 160, th: Int = 120) =
        """<div data-id="$id" data-ow="${tw * 5}" data-oh="${th * 5}" data-tw="$tw" data-th="$th">""" +
            """<a href="/imgres?imgurl=$id"><img src="$src"></a></div>"""

    /**
     * The data-status block comes after all tiles; 1 is the default, and 3 ends the results in
     * searchEndsInSuccessAtTheEndOfResultsAndInErrorWhenThePageFails.
     */
    private fun html(tiles: List<String>, status: Int = 1) =
        "<html><body>${tiles.joinToString("")}<div data-status=\"$status\"></div></body></html>"

    private fun photos(page: GoogleSearchFragment) = page.adapter!!.photosList.map { it.googleItem }

    @Test
    fun typingShowsHistoryMatchesThenServerSuggestionsAndAClickSearchesIt() {
        activity = launchApp()
        SearchHistory.addHistory(SearchHistoryItem("Doughnut", 1L))
        SearchHistory.addHistory(SearchHistoryItem("zebra", 2L))
        val page = tab(0)
        val box = page.viewBinding!!.searchLocationText

        box.setText("do")
        waitFor("the suggestions") { box.isPopupShowing && (box.adapter?.count ?: 0) > 1 }
        val shown = (0 until box.adapter.count).map { box.adapter.getItem(it) }
        // The history match comes first, with its case ignored, followed by the server's
        // suggestions; "zebra" does not match "do" and is left out.
        assertEquals(listOf("Doughnut", "dog", "dog breeds", "dolphin"), shown)

        // Row 2 is "dog breeds"; clicking its view searches for it, with the space sent as %20.
        box.adapter.getView(2, null, FrameLayout(activity)).performClick()
        waitFor("the search of the clicked suggestion") { url(page).contains("q=dog%20breeds") }
        assertEquals("dog breeds", box.text.toString())
        assertNotNull(SearchHistory.getHistory("dog breeds"))

        // The clear icon empties the box; once the box's own filter has run, the drop-down lists the whole history.
        box.setText("do")
        idle(100)
        page.viewBinding!!.searchLocationIcon2.performClick()
        // AutoCompleteTextView filters on a worker thread, so the test waits in real time before
        // draining the main looper.
        Thread.sleep(300)
        idle(100)
        assertEquals("", box.text.toString())
        assertTrue(box.isPopupShowing)
        val history = (0 until box.adapter.count).map { box.adapter.getItem(it) }
        assertEquals(SearchHistory.getHistory().map { it.text }, history)
        val searched = listOf("dog breeds", "zebra", "Doughnut")
        // Other history entries may be present, so only the order of these three is checked,
        // newest first: the clicked search, then zebra at time 2, then Doughnut at time 1.
        assertEquals(searched, history.filter { it in searched })
    }

    @Test
    fun googleSearchFillsTheGridFromThePageAddsOnlyNewTilesAndCancelShowsTheError() {
        activity = launchApp()
        val page = tab(0)
        val b = page.viewBinding!!
        b.searchLocationText.setText("owl")
        // The keyboard's search action also starts a search; safe search is on by default, hence
        // safe=active in the URL.
        b.searchLocationText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the Google page load") { url(page).startsWith("https://www.google.com/search?tbm=isch") }
        assertTrue(url(page).contains("q=owl&oq=owl&safe=active"))
        assertEquals("owl", SearchHistory.getHistory().first().text)
        waitFor("the loading state") { b.photoLoadingMain.visibility == View.VISIBLE }

        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
        // g1 carries its image inline as a base64 PNG data URL and g2 links a URL, so both paths
        // are checked.
        val first = listOf(googleTile("g1", "data:image/png;base64,$png", 200, 100), googleTile("g2"))
        deliver(page, html(first))
        waitFor("the grid") { page.adapter!!.itemCount == 2 }
        val (inline, linked) = photos(page)
        assertEquals(listOf("g1", "g2"), photos(page).map { it.pid })
        // An inline image is kept as bytes with its media type, while a linked one keeps its URL
        // as smallUrl.
        assertEquals(SearchConst.MEDIA_TYPE_PNG, inline.imageArrayType)
        assertTrue(inline.thumbImageByteArray!!.isNotEmpty())
        assertEquals(listOf(200, 100, 1000, 500), listOf(inline.tw, inline.th, inline.ow, inline.oh))
        assertEquals("http://127.0.0.1:9/g2.jpg", linked.smallUrl)
        assertEquals("2", b.photoCount.text.toString())
        assertEquals(View.VISIBLE, b.photoCount.visibility)
        assertEquals(View.GONE, b.photoLoadingMain.visibility)

        // The page scrolled and holds one more tile: only that one is added.
        answer(page, html(first + googleTile("g3")))
        // Tiles already in the grid are matched by id, so g1 and g2 are not added a second time.
        waitFor("the second page") { page.adapter!!.itemCount == 3 }
        idle(1000)
        assertEquals(listOf("g1", "g2", "g3"), photos(page).map { it.pid })
        assertEquals("3", b.photoCount.text.toString())

        assertEquals(View.VISIBLE, b.loadingProgressCancel.visibility)
        // Cancel loads about:blank into the web view and hides every loading view, but keeps the
        // three photos.
        b.loadingProgressCancel.performClick()
        idle(1000)
        assertEquals("about:blank", url(page))
        assertEquals(View.GONE, b.photoLoadingMain.visibility)
        assertEquals(View.INVISIBLE, b.loadingProgressCancel.visibility)
        assertEquals(View.INVISIBLE, b.loadingMoreContent.visibility)
        assertEquals(3, page.adapter!!.itemCount)
    }

    @Test
    fun searchByWebReturnsThePhotosOfTheFetchedPage() {
        // The page is asked of www.google.com over http: the JVM's proxy setting sends it here.
        var asked = ""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/search") { ex ->
                asked = ex.requestURI.rawQuery
                val body = html(listOf(googleTile("w1"), googleTile("w2"))).toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        try {
            // Page 0 asks for start=1, and the space in "red panda" is sent as + in the query.
            assertEquals(listOf("w1", "w2"), SearchGooglePhoto.doSearchByWeb("red panda", 0)!!.map { it.pid })
            assertTrue(asked.endsWith("&start=1&q=red+panda"))
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            server.stop(0)
        }
    }

    @Test
    fun searchEndsInSuccessAtTheEndOfResultsAndInErrorWhenThePageFails() {
        activity = launchApp()
        val page = tab(0)
        val b = page.viewBinding!!
        search(page, "moon")
        // Status 3 in the answer marks the end of the results: the search is recorded as finished
        // under its word, and the load-more view goes away.
        deliver(page, html(listOf(googleTile("m1")), status = 3))
        waitFor("the end of the results") { page.lastSuccessSearchName == "moon" }
        assertEquals(1, page.adapter!!.itemCount)
        assertEquals(View.GONE, b.loadingMoreContent.visibility)
        assertEquals(View.VISIBLE, b.photoCount.visibility)
        // The shown search is not run again.
        val web = page.currentPhotoListWeb
        // Searching the same word again keeps the same web view, so no new load was started.
        b.searchImage.performClick()
        idle(500)
        assertSame(web, page.currentPhotoListWeb)

        search(page, "ocean")
        val failed = page.currentPhotoListWeb!!
        val client = shadowOf(failed).webViewClient
        val pageUri = Uri.parse(url(page))
        // A main-frame error is reported the way WebView reports a failed page, followed by the
        // finish callback.
        client.onReceivedError(failed, object : WebResourceRequest {
            override fun getUrl(): Uri = pageUri
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, null)
        client.onPageFinished(failed, url(page))
        idle(1000)
        assertEquals(View.GONE, b.photoLoadingMain.visibility)
        assertEquals(View.INVISIBLE, b.loadingMoreContent.visibility)
        // The earlier moon photo is gone, because a new search starts from an empty grid.
        assertEquals(0, page.adapter!!.itemCount)
        // After the error the app loads no script, so no HTML is asked for.
        assertFalse(url(page).startsWith("javascript:"))
    }

    @Test
    fun pinterestTabSearchesPinsAndTheGoogleTabGetsItsText() {
        activity = launchApp()
        val pin = tab(1)
        search(pin, "panda", "https://www.pinterest.com/search/pins/?q=panda")
        // p1 and p3 share an image URL, so only two pins are expected.
        val pins = listOf("p1" to "http://127.0.0.1:9/a.jpg", "p2" to "http://127.0.0.1:9/b.jpg", "p3" to "http://127.0.0.1:9/a.jpg")
        deliver(pin, "<html><body>" + pins.joinToString("") { (id, src) ->
            """<div data-test-pin-id="$id"><img src="$src" srcset="$src 1x, $src.big 2x"></div>"""
        } + "</body></html>")
        waitFor("the pins") { pin.adapter!!.itemCount == 2 }
        idle(1000)
        val found = photos(pin)
        assertEquals(2, pin.adapter!!.itemCount)
        // A pin's pid is the MD5 of its image URL, which is why p1 and p3 fold into one; the large
        // URL is the 2x entry of srcset.
        assertEquals(HashUtils.getMD5("http://127.0.0.1:9/a.jpg"), found[0].pid)
        assertEquals("http://127.0.0.1:9/b.jpg.big", found[1].largeUrl)
        assertEquals(GoogleSearchModel.SearchType.PIN, pin.adapter!!.photosList[0].searchType)
        assertEquals("2", pin.viewBinding!!.photoCount.text.toString())

        val google = AppTestSupport.searchPage(activity)!!
        // The Google tab's box receives the text searched on the Pinterest tab.
        assertEquals("panda", google.viewBinding!!.searchLocationText.text.toString())
    }

    @Test
    fun filterStoresTheItemTypeAndRerunsTheSearchWithIt() {
        activity = launchApp()
        val page = tab(0)
        search(page, "sunset")
        assertFalse(url(page).contains("tbs="))

        fun choose(id: Int) {
            page.viewBinding!!.searchFilter.performClick()
            idle(100)
            // The filter dialog lives in the page's child fragment manager; picking a radio button
            // stores the choice and closes the dialog, checked by the null lookup below.
            val dialog = page.childFragmentManager.findFragmentByTag("FilterPreferenceDialog") as FilterPreferenceDialog
            dialog.requireView().findViewById<RadioButton>(id).performClick()
            idle(100)
            assertTrue(page.childFragmentManager.findFragmentByTag("FilterPreferenceDialog") == null)
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        choose(R.id.typeGif)
        // The stored value is the URL part itself, appended after safe=active when the search
        // reruns; "Any" stores "none", and the URL then has no tbs part.
        assertEquals("tbs=itp:animated", prefs.getString("FILTER_ITEM_TYPE", null))
        waitFor("the filtered search") { url(page).endsWith("q=sunset&oq=sunset&safe=active&tbs=itp:animated") }

        choose(R.id.typeAny)
        assertEquals("none", prefs.getString("FILTER_ITEM_TYPE", null))
        waitFor("the unfiltered search") { url(page).endsWith("q=sunset&oq=sunset&safe=active") }
    }

    @Test
    fun clickingATileOpensTheViewerThereAndSwipingMovesTheGrid() {
        activity = launchApp()
        val page = tab(0)
        search(page, "mountain")
        // Twelve tall tiles of 100 by 300 make the grid longer than the screen, so it must scroll
        // to show item 8.
        deliver(page, html((0 until 12).map { googleTile("t$it", tw = 100, th = 300) }))
        waitFor("the grid") { page.adapter!!.itemCount == 12 }
        val grid = page.viewBinding!!.photoList
        idle(100)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val overlay = page.mainOverlayView!!
        waitFor("the viewer") { overlay.visibility == View.VISIBLE && overlay.childCount == 1 }
        val pager = (overlay.getChildAt(0) as ViewGroup).getChildAt(0) as ViewPager2
        assertEquals(1, pager.currentItem)

        pager.setCurrentItem(8, false)
        idle(100)
        val first = (grid.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)
        // Paging the viewer to item 8 scrolls the grid with it, so every span's first visible item
        // is at least 7; if not, the message prints the positions.
        assertTrue(first.joinToString(), first.min() >= 7)

        // A full down-and-up back key pair closes the viewer and empties the overlay.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(100)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(0, overlay.childCount)
    }
}
