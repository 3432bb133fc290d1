/*
 * Drives an image search in a WebView through repeated rounds, at most 1000 of them. Each round
 * has the page post its HTML through the HtmlViewer JavaScript bridge, scrolls it to the bottom,
 * waits, then parses on Dispatchers.Default the photos whose ids are not yet in one HashSet shared
 * by all rounds. While scrollingJob is still running, new photos go out on searchState as DATA.
 * The search ends with SUCCESS or ERROR when parsing returns null, the job finishes, a PIN search
 * reaches 300 ids, or the size stays the same after more than a minute without change.
 */
package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.utils.isNull
import com.galvalio.imagesearch.utils.no
import com.galvalio.imagesearch.utils.yes
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Each return ends scrollWeb itself, not just one round, because repeat is inline and its block
 * allows a non-local return.
 */
internal suspend inline fun GoogleSearchModel.scrollWeb(scope: CoroutineScope) {
    var prevList: List<GooglePhoto>? = null
    var prevUpdateTime = System.currentTimeMillis()
    // Filled by the parser in each round, so its size is also the number of distinct photos found
    // so far.
    val allAvailSignatureList = hashSetOf<String>()
    // Longest gap in milliseconds between two rounds whose photo count changed; it is only logged.
    var maxUpdateTime: Long = 0
    currentHtml = ""
    Logger.d("scrollWeb start")
    repeat(1000) {
        delegateWebView?.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
        delegateWebView?.loadUrl("javascript:window.scrollTo(0, document.body.scrollHeight || document.documentElement.scrollHeight || document.scrollingElement.scrollHeight);")
        // Pause so the two JavaScript calls above can run before the page is parsed.
        delay(300)
        var process1 = withContext(Dispatchers.Default) { 0 }
        var newSameCounter = 0
        val photoList = withContext(Dispatchers.Default) {
            getPhotosList(currentQuery, allAvailSignatureList)
        }
        if (photoList.isNull()) {
            searchState.emit(PhotoStates.SUCCESS(arrayListOf(), currentQuery, 0))
            return
        }
        // check if the list of result,  stop update after some time are the same
        if (prevList != null) {
            // Example: the previous round had 20 photos, this one has 20, and the last change was
            // 61 s ago, so both flags become 3 and the loop stops after this round's emit.
            if (prevList!!.size == photoList!!.size
                && System.currentTimeMillis() - prevUpdateTime > 60_000
            ) {
                newSameCounter = 3 //stop update
                process1 = 3
            }
        }
        if (!photoList.isNull()) {
            // With no scrollingJob nothing is emitted; once the job has completed, a cancel is
            // reported as ERROR and any other end as SUCCESS.
            scrollingJob?.let { job ->
                if (job.isCompleted.no()) {
                    if (photoList!!.size > 0) searchState.emit(
                        PhotoStates.DATA(
                            photoList, currentQuery
                        )
                    )
                } else {
                    if (job.isCancelled.yes()) {
                        searchState.emit(PhotoStates.ERROR)
                        return
                    }
                    searchState.emit(PhotoStates.SUCCESS(arrayListOf(), currentQuery, 0))
                    return
                }
            }
        } else {
            searchState.emit(PhotoStates.ERROR)
            return
        }
        // Only a size that changed and is above zero restarts the 60 s timer, after the gap has
        // been recorded.
        if (prevList != null && prevList!!.size != photoList!!.size
            && photoList.size > 0
        ) {
            maxUpdateTime = max(
                maxUpdateTime, System.currentTimeMillis() - prevUpdateTime
            )
            prevUpdateTime = System.currentTimeMillis()
        }
        if (prevList != null)
            Logger.d(
                "scrolling maxUpdateTime=" + maxUpdateTime
                        + ", last size=" + prevList!!.size + ", new size=" + photoList!!.size
            )
        prevList = photoList
        // PIN searches stop once 300 distinct ids have been collected.
        if (searchingType == GoogleSearchModel.SearchType.PIN && allAvailSignatureList.size >= 300) {
            searchState.emit(PhotoStates.SUCCESS(arrayListOf(), currentQuery, 0))
            return  // stop update/load
        }
        if (process1 == 3 || newSameCounter == 3) return
    }
}

/** The block that the scroll job runs. */
internal fun scrollWebBlock(model: GoogleSearchModel): suspend CoroutineScope.() -> Unit = {
    model.scrollWeb(this)
}

/**
 * One round of scrollWeb: reads the page status, then parses the photos whose ids are not yet in
 * idSet (the parser adds them). Null ends the search: a Google page whose status is 3 (end of
 * the results) with nothing new.
 */
internal fun GoogleSearchModel.getPhotosList(query: String, idSet: HashSet<String>): List<GooglePhoto>? {
    // The status is read before parsing; GOOG uses the Google step and any other type the
    // Pinterest one.
    val status = if (searchingType == GoogleSearchModel.SearchType.GOOG) {
        GoogleStatusStep(this)()
    } else {
        PinterestStatusStep(this)()
    }
    val list = ParseImagesStep(this, idSet)()
    Logger.d("getPhotosList $query status=$status new=${list?.size}")
    // Example: status 3 with an empty list returns null, but status 3 with 5 new photos still
    // returns them.
    if (searchingType == GoogleSearchModel.SearchType.GOOG && status == 3 && list?.isEmpty() == true) {
        return null
    }
    return list
}
