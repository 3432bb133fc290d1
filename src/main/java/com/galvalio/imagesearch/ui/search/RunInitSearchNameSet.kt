/*
 * Mirrors shared search text into this fragment's search box: each (text, type) pair from the
 * subscription whose type differs from searchType replaces the box's text.
 */
package com.galvalio.imagesearch.ui.search

import com.galvalio.imagesearch.GlobalLifeTimeModel
import com.orhanobut.logger.Logger
import kotlinx.coroutines.channels.consume

internal suspend fun GoogleSearchFragment.runInitSearchNameSet() {
    val channel = GlobalLifeTimeModel.searchingNameSet.openSubscription()
    //update search text
    channel.consume {
     for (pair in this) {
        if (pair.second != searchType) {
          Logger.d("set search text on fg ${searchType}")
          // Detaching the watcher keeps setText from triggering it.
          viewBinding!!.searchLocationText.removeTextChangedListener(watcher)
          viewBinding!!.searchLocationText.setText(pair.first)
          viewBinding!!.searchLocationText.addTextChangedListener(watcher)
        }
      }
    }
  }
