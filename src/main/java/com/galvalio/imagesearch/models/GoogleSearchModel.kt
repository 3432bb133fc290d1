/*
 * Runs an image search by loading a search results page into a delegate WebView and tracking its
 * progress in shared state. searchImages builds the URL for the chosen source, resets the session
 * and loading flags, emits LOADING on searchState and loads the page. The JavaScript bridge
 * registered in initWeb stores page HTML in currentHtml through parser and stores fetched hrefs in
 * idUrlMap, which fetchSourceUrl and getCachedSourceUrl read. parseImageHtml sends captured HTML
 * to the parser for each source. getSuggestionAsync fetches query completions over HTTP, caches
 * them per text in suggestionMap and posts ready text to suggestionResultChannel.
 */
package com.galvalio.imagesearch.models

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.galvalio.imagesearch.MyApp
import com.galvalio.imagesearch.models.GoogleSearchModel.SearchItemType.TypeAny
import com.galvalio.imagesearch.models.GoogleSearchModel.SearchItemType.TypeClip
import com.galvalio.imagesearch.models.GoogleSearchModel.SearchItemType.TypeGif
import com.galvalio.imagesearch.models.GoogleSearchModel.SearchItemType.TypeLine
import com.galvalio.imagesearch.utils.isNull
import com.galvalio.imagesearch.utils.no
import com.galvalio.imagesearch.utils.safeResume
import com.galvalio.imagesearch.utils.sharedpreferences.Preference
import com.galvalio.imagesearch.utils.suspendFuncWrap
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.orhanobut.logger.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * launch uses MainScope on the main dispatcher, separate from viewModelScope; onCleared cancels it.
 */
class GoogleSearchModel : ViewModel(), CoroutineScope {
    /**
     * Backs coroutineContext, so every launch in this class, including sendLoading, sendError,
     * scrollWeb and fetchSourceUrl, runs in this scope.
     */
    private val scope = MainScope()

    /**
     * Job started by scrollWeb; searchImages and cancelGoogleImageSearch cancel it, and
     * cancelGoogleImageSearch reports an error only while it is still active.
     */
    internal var scrollingJob: Job? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }

    internal var mLoadingGapi = AtomicBoolean(false)


    internal var loadingError = AtomicBoolean(false)

    internal var currentQuery = ""
    internal var delegateWebView: WebView? = null
    private var userAgent = ""

    internal var loadingFinished = true
    internal var redirect = false

    internal var mLoadingData = AtomicBoolean(false)
    var searchingType: SearchType = SearchType.GOOG

    /**
     * Replaced by the caller's session on every search and cleared by cancelGoogleImageSearch.
     */
    internal var sessionKey = ""

    /**
     * Maps data-id values to the hrefs reported by onFetchHref; concurrent because
     * JavascriptInterface methods run on a WebView background thread, not the main thread.
     */
    val idUrlMap = ConcurrentHashMap<String, String>()

    /**
     * Only the GOOG path reads the item type filter; YOUTUBE falls to the else branch and gets a
     * Google URL with no filter. Safe search comes from the "safeSearch" preference and defaults
     * to on.
     */
    fun searchImages(keyword: String, webView: WebView, searchType: SearchType = SearchType.GOOG, session:String) {
        var url = ""
        val safeSearch by Preference(webView.context, "safeSearch", true)
        if (searchType == SearchType.GOOG){
            // The stored value is matched against each SearchItemType name, and any other value,
            // including the default "none", gives TypeAny; for example "tbs=itp:clipart" selects
            // TypeClip.
            var filterItemType by Preference(MyApp.app!!.context!!, "FILTER_ITEM_TYPE", "none")
            val itemType = if (filterItemType == TypeLine.name) {
                TypeLine
            } else if (filterItemType == TypeClip.name) {
                TypeClip
            } else if (filterItemType == TypeGif.name) {
                TypeGif
            } else {
                TypeAny
            }
            url = getGoogleSearchUrl(keyword, safeSearch, itemType)
        }else{
            url = when(searchType){

                SearchType.PIN -> getPinterestSearchUrl(keyword)

                SearchType.UNSP -> getUnSplashSearchUrl(keyword)

                SearchType.GIPHY -> getGiphySearchUrl(keyword)

                else -> getGoogleSearchUrl(keyword,safeSearch)

            }
        }




        sessionKey = session

        searchingType = searchType
        // Stops the scroll job of the previous search before the shared state is reset for this
        // one.
        scrollingJob?.cancel()

        // Every search starts with both loading flags set and the error flag cleared.
        mLoadingData.set(true)
        mLoadingGapi.set(true)
        loadingError.set(false)

        currentQuery = keyword
        // Cleared so HTML captured from the previous page is not taken as this search's results
        // before the bridge reports the new page.
        currentHtml = ""

        sendLoading()
        // With no delegate WebView the state still switches to loading, but no page is loaded.
        delegateWebView?.loadUrl(url)
    }

    fun cancelGoogleImageSearch() {
        sessionKey = ""
        currentHtml = ""
        if (scrollingJob?.isActive == true){
            sendError()
        }
        // Replacing the page stops the results page from loading further.
        delegateWebView?.loadUrl("about:blank")
        scrollingJob?.cancel()
    }

    /**
     * Assigning through this property also runs initWeb; assigning delegateWebView directly leaves
     * the WebView unconfigured.
     */
    var delegateWebview: WebView?
        get() = delegateWebView
        set(webView) {
        delegateWebView = webView
        initWeb()
    }

    /**
     * Volatile because parser writes it on the bridge's background thread while coroutines read
     * it.
     */
    @Volatile
    var currentHtml = ""

    /**
     * Always returns true and keeps only the latest HTML, overwriting any earlier page.
     */
    val parser: (String) -> Boolean = { html : String ->
        currentHtml = html
        true
    }

    /**
     * Null until the first emit; this class emits LOADING and ERROR.
     */
    val searchState = MutableStateFlow<PhotoStates?>(null)

    private val userId: LiveData<Int> = liveData {
        emit(1)
    }

    /**
     * Values for SuggestionStatus.status.
     */
    val SUGGESTION_IDLE = 0
    val SUGGESTION_LOADING = 1

    suspend fun getSuggestion(str: String): Deferred<String> {
        return suspendFuncWrap(Dispatchers.Default, null) { _, cont ->
            cont.safeResume(str)
        }
    }

    val suggestionMap = ConcurrentHashMap<String, SuggestionStatus>()
    /**
     * Unlimited capacity, so offer in the HTTP callback is not refused for lack of buffer space.
     */
    var suggestionResultChannel = Channel<String>(Channel.UNLIMITED)

    /**
     * Times are epoch milliseconds, with 0 meaning unset; startLoadTime is reset to 0 when a
     * request ends.
     */
    class SuggestionStatus(val str: String, var status : Int = 0, var result : ArrayList<String> = ArrayList(), var startLoadTime : Long = 0, var dataGotTime : Long = 0)

    /**
     * Returns the stored list itself rather than a copy, or a new empty list when the text was
     * never requested.
     */
    fun querySuggestion(str: String): ArrayList<String> {
        return if (suggestionMap.containsKey(str)){
            suggestionMap[str]?.result!!
        }else{
            ArrayList()
        }
    }

    /**
     * Returns once the request is queued; the result is handled later in the Fuel callback.
     */
    suspend fun getSuggestionAsync(str: String) {
        // skip while a request for the same text is still loading
        if (suggestionMap.containsKey(str) && suggestionMap[str]!!.status == SUGGESTION_LOADING) {
            // Milliseconds since this text's request started; 600000 ms is ten minutes.
            val loadingTime = System.currentTimeMillis() - suggestionMap[str]!!.startLoadTime
            if (false.no() && loadingTime < 600000) {
                return
            }
        }

        // Percent-encodes the text, so "red car" is sent as "red%20car".
        val urlParam = Uri.encode(str)
        val query = "https://suggestqueries.google.com/complete/search?client=chrome&q=$urlParam"
        try {
            Logger.d("downloadFile from $query")
            // Reuses the entry for this text or creates one, so it is marked loading before the
            // request goes out.
            var suggestionStatus: SuggestionStatus? = null
            if (suggestionMap.containsKey(str) && !suggestionMap[str].isNull()){
                suggestionStatus = suggestionMap[str]
            }else{
                suggestionStatus = SuggestionStatus(str)
                suggestionMap[str] = suggestionStatus
            }
            suggestionStatus?.startLoadTime = System.currentTimeMillis()
            suggestionStatus?.status = SUGGESTION_LOADING
            Fuel.get(query).responseString { request, response, result ->
                val (data, error) = result
                Logger.d("getSuggestion error: $error")
                Logger.d("getSuggestion data: $data")

                // The response is read as a JSON array whose second element lists the completions,
                // so ["cat",["cat memes","cat food"]] stores ["cat memes","cat food"]. Parse
                // failures are swallowed and leave the earlier result in place.
                if (error.isNull() && data is String && suggestionMap.containsKey(str) && !suggestionMap[str].isNull()) {
                    suggestionStatus = suggestionMap[str]
                    try {
                        val gson = Gson()
                        val strArray = gson.fromJson(data, JsonArray::class.java)
                        val listFilter = ArrayList<String>()
                        listFilter.addAll(strArray.get(1).asJsonArray.map { it.asString })
                        suggestionStatus?.result = listFilter
                        suggestionStatus?.dataGotTime = System.currentTimeMillis()
                        suggestionStatus?.let {
                            // Only the text is posted; collectors read the list through
                            // querySuggestion.
                            suggestionResultChannel.offer(it.str)
                        }

                    }catch (ex: Exception){

                    }
                }

                //reset it whether it is success or not
                if (suggestionMap.containsKey(str) && !suggestionMap[str].isNull()){
                    suggestionStatus = suggestionMap[str]
                    suggestionStatus?.status = SUGGESTION_IDLE
                    suggestionStatus?.startLoadTime = 0
                }

            }
        } catch (ex: Exception) {
            Logger.d("downloadFile ex $ex")
        }
    }

    init {
        val userIdLiveData: LiveData<Unit> = Transformations.switchMap(userId) {
            it.toInt()
            liveData<Unit>(context = viewModelScope.coroutineContext + Dispatchers.IO) {

            }
        }
    }

    /**
     * The keyword is encoded into both q and oq, and the item type name is appended raw; "cat"
     * with safe search and TypeGif ends in "&q=cat&oq=cat&safe=active&tbs=itp:animated".
     */
    private fun getGoogleSearchUrl(
        keyword: String,
        safeSearch: Boolean = true,
        itemType: SearchItemType = TypeAny
    ): String {
        return "https://www.google.com/search?tbm=isch&source=lnms&biw=1440&bih=813&hl=en&q=${Uri.encode(
            keyword
        )}&oq=${Uri.encode(keyword)}${if (safeSearch) "&safe=active" else ""}${if (itemType == TypeAny) "" else "&${itemType.name}"}"
    }

    private fun getPinterestSearchUrl(keyword: String): String {
        return "https://www.pinterest.com/search/pins/?q=${Uri.encode(
            keyword
        )}&rs=typed"
    }

    /**
     * The keyword goes into the path, and Uri.encode also escapes '/', so it stays one path
     * segment.
     */
    private fun getUnSplashSearchUrl(keyword: String): String {
        return "https://unsplash.com/s/photos/${Uri.encode(
            keyword
        )}"
    }

    private fun getPexelsSearchUrl(keyword: String): String {
        return "https://www.pexels.com/search/${Uri.encode(
            keyword
        )}/"
    }

    private fun getGiphySearchUrl(keyword: String): String {
        return "https://giphy.com/search/${Uri.encode(
            keyword
        )}"
    }

    private fun getYTSearchUrl(keyword: String): String {
        return "https://www.youtube.com/results?search_query=${Uri.encode(
            keyword
        )}"
    }



    /**
     * Returns an empty string when the id is missing or mapped to an empty href.
     */
    fun getCachedSourceUrl(dataId: String): String{
        if (idUrlMap.containsKey(dataId) && idUrlMap[dataId]?.isNotEmpty() == true){
            return idUrlMap[dataId]!!
        }
        return ""
    }


    /**
     * A cached href returns at once. Otherwise a script clicks the first link under the first
     * element with a matching data-id and reports its href through onFetchHref. The coroutine
     * stays suspended until the block built by fetchSourceUrlBlock resumes the continuation.
     */
    suspend fun fetchSourceUrl(dataId: String, waitTime: Int = 5000): String{
        if (idUrlMap.containsKey(dataId) && idUrlMap[dataId]?.isNotEmpty() == true){
            return idUrlMap[dataId]!!
        }
        return suspendCoroutine {
            // The id passes through jsStringLiteral and CSS.escape, so it cannot end the JS string
            // or the attribute selector.
            val idLiteral = jsStringLiteral(dataId)
            val showHtml = "javascript:var fetchId = $idLiteral; var aa = document.querySelectorAll('[data-id=\"' + CSS.escape(fetchId) + '\"]')[0].getElementsByTagName(\"a\")[0]; aa.click(); var href = aa.getAttribute('href');window.HtmlViewer.onFetchHref(fetchId, href)"
            delegateWebView?.loadUrl(showHtml)
            launch(block = fetchSourceUrlBlock(it, null, this, dataId, waitTime))
        }

    }

    private fun jsStringLiteral(value: String): String {
        val sb = StringBuilder("'")
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return sb.append("'").toString()
    }

    /**
     * invokeOnCompletion on a job that has already finished runs the handler at once, so the
     * handler is not missed.
     */
    internal fun scrollWeb() {
        scrollingJob = launch(block = scrollWebBlock(this))
        scrollingJob?.invokeOnCompletion(scrollWebCompletion(this))
    }

    /**
     * emit suspends, hence the launch; a StateFlow drops a value equal to its current one, so two
     * LOADING emits in a row reach collectors once.
     */
    private fun sendLoading() {
        launch {
            searchState.emit(PhotoStates.LOADING)
        }
    }
    internal fun sendError() {
        launch {
            searchState.emit(PhotoStates.ERROR)
        }
    }


    /**
     * The user agent is chosen from searchingType when the WebView is assigned, so later searches
     * of another type keep it: a desktop string for every type but UNSP, which keeps the WebView's
     * default.
     */
    private fun initWeb() {
        userAgent = delegateWebView?.settings?.userAgentString ?: ""
        if (searchingType != SearchType.UNSP){
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.198 Safari/537.36"
        }



        val webviewClient = createWebViewClient(this)

        delegateWebView?.webChromeClient = createWebChromeClient()
        delegateWebView?.webViewClient = webviewClient

        // Throws if delegateWebview was set to null.
        val settings: WebSettings = delegateWebView?.settings!!
        // JavaScript must be on for the javascript: URL in fetchSourceUrl and for the bridge
        // calls.
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.userAgentString = userAgent

// Enable and setup zooming
        settings.setSupportZoom(true)
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR)

// Enable wide viewport mode
        settings.useWideViewPort = true

// Set initial scale
        delegateWebView?.setInitialScale(10)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setDatabasePath(delegateWebView?.context?.cacheDir!!.absolutePath)
        settings.setAppCachePath(delegateWebView?.context?.cacheDir!!.absolutePath)
        settings.setAppCacheEnabled(true)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        delegateWebView?.settings!!.setTextZoom(10)

        // The name must match window.HtmlViewer used by the script in fetchSourceUrl.
        delegateWebView?.addJavascriptInterface(MyJavaScriptInterface(parser, idUrlMap), "HtmlViewer");
    }

    /**
     * YOUTUBE matches no branch and yields an empty list; null is returned only when a parser
     * throws, and a null parser result adds nothing.
     */
    internal fun parseImageHtml(url: String, searchText: String, html: String, excludeSet: MutableSet<String>, searchType: SearchType): List<GooglePhoto>? {
        return try {
            val listToAdd = ArrayList<GooglePhoto>()
            if (searchType == SearchType.GOOG){
                SearchGooglePhoto.parseGooglePhotoHtml(html, excludeSet)?.let {
                    listToAdd.addAll(it)
                }
            }else if (searchType == SearchType.PIN){
                SearchGooglePhoto.parsePinterestPhotoHtml(html, excludeSet)?.let {
                    listToAdd.addAll(it)
                }
            }else if (searchType == SearchType.UNSP){
                SearchGooglePhoto.parseUnsplashPhotoHtml(html, excludeSet)?.let {
                    listToAdd.addAll(it)
                }
            }else if (searchType == SearchType.GIPHY){
                SearchGooglePhoto.parseGiphyPhotoHtml(html, excludeSet)?.let {
                    listToAdd.addAll(it)
                }
            }
            return listToAdd
        } catch (ex: Exception){
            Logger.d("image from google parseImageHtml ex $ex")
            null
        }
    }

    /**
     * Methods marked JavascriptInterface are called from page script on a background thread.
     */
    class MyJavaScriptInterface(val parser: (String)-> Boolean, val idMap : ConcurrentHashMap<String, String>) {
        @JavascriptInterface
        fun performClick(strl: String) {
            Logger.d("showHTML performClick $strl")
        }
        @JavascriptInterface
        fun showHTML(html: String) {
            Logger.d("showHTML called " + html.length)
            parser?.invoke(html)
        }
        @JavascriptInterface
        fun onFetchHref(id: String, url: String) {
            Logger.d("onFetchHref called " + url)
            // A later href for the same id overwrites the earlier one.
            idMap[id] = url
        }
    } // END JavaScriptInterface


    sealed class SearchType(val type: Int) {
        object GOOG: SearchType(0)

        object PIN: SearchType(1)

        object UNSP: SearchType(2)


        object GIPHY: SearchType(3)


        object YOUTUBE: SearchType(4)
    }

    /**
     * name is the raw query fragment appended to the Google URL; TypeAny's "none" is never
     * appended.
     */
    sealed class SearchItemType(val name : String){
        object TypeAny : SearchItemType("none")
        object TypeLine : SearchItemType("tbs=itp:lineart")
        object TypeClip : SearchItemType("tbs=itp:clipart")
        object TypeGif : SearchItemType("tbs=itp:animated")

    }


}
