/*
 * Once the fragment is resumed, and only for the GOOG search type, each queued (text, flag) pair
 * in the shared searchingNameNowTab is put into the search box and searched in its own coroutine.
 * The text watcher stays off while the text is set and comes back after each search.
 */
package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.whenResumed
import com.galvalio.imagesearch.GlobalLifeTimeModel
import com.galvalio.imagesearch.models.GoogleSearchModel
import kotlinx.coroutines.launch

internal suspend fun GoogleSearchFragment.runInitSearchText() = whenResumed {
    //update search text
    if (searchType != GoogleSearchModel.SearchType.GOOG) return@whenResumed
    for (p in GlobalLifeTimeModel.searchingNameNowTab) {
      // The watcher is detached so setText does not trigger it. It is re-added only after doSearch
      // completes.
      this@runInitSearchText.viewBinding!!.searchLocationText.removeTextChangedListener(watcher)
      this@runInitSearchText.viewBinding!!.searchLocationText.setText(p.first)
      // Each search runs in a new coroutine, so doSearch is not awaited between entries.
      this.launch {
        // The argument is false only when the pair's second value is 1.
        doSearch(p.second != 1)
        //until text update completed, enable again; removed first, as each queued entry adds it
        this@runInitSearchText.viewBinding!!.searchLocationText.removeTextChangedListener(watcher)
        this@runInitSearchText.viewBinding!!.searchLocationText.addTextChangedListener(watcher)
      }
    }
  }
