package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.whenStarted

internal suspend fun GoogleSearchFragment.runInitSuggestionLoop() = whenStarted {
  // fetch a suggestion for every text sent to the suggestion channel
  for (s in suggestionChannel) {
    // await suspends the loop, so suggestions are fetched one at a time.
    googleSearchModel?.getSuggestion(s)?.await()
  }
}
