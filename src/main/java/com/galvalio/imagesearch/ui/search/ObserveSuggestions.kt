/*
 * Feeds the search box's autocomplete from suggestion requests. Each request read from the channel
 * builds a new dropdown list: matching search history entries first, then query suggestions for
 * the current text. The loop ends only when the channel is closed or the coroutine is cancelled.
 */
package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.lifecycleScope
import com.galvalio.imagesearch.SearchHistory
import com.galvalio.imagesearch.SearchHistoryItem
import com.galvalio.imagesearch.models.PhotoStates
import kotlinx.coroutines.launch

/**
 * Observes for all suggestions from [suggestionResultChannel]
 */
internal suspend fun GoogleSearchFragment.observeSuggestions() {
    for (request in googleSearchModel.suggestionResultChannel) {
        // Requests that arrive while a search is loading, or after the fragment is detached, are
        // dropped and not retried.
        if (googleSearchModel.searchState.value != PhotoStates.LOADING && !isDetached) {
            if (viewBinding!!.searchLocationText.text?.toString()?.length ?: 0 >= 1) {
                // History entries match when they start with the typed text, ignoring case, so
                // "Ca" matches "cat photos"; an entry that is also a query suggestion appears
                // twice.
                val allLocations: MutableList<String> =
                    SearchHistory.getHistory().map(SearchHistoryItem::text)
                        .filter { it.toLowerCase().startsWith(viewBinding!!.searchLocationText.text.toString().toLowerCase()) }
                        .toMutableList()
                allLocations.addAll(
                        googleSearchModel.querySuggestion(
                            viewBinding!!.searchLocationText.text.toString(),
                    ),
                )
                if (allLocations.isNotEmpty()) {
                    // A new adapter replaces the old one on every request, so the list shows only
                    // the latest text's matches; an empty result leaves the previous adapter in
                    // place.
                    searchSuggestionAdapter = SuggestionAdapter(
                        suggestionItemClick,
                        requireContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        allLocations,
                    )
                    viewBinding!!.searchLocationText.setAdapter(searchSuggestionAdapter)
                    viewBinding!!.searchLocationText.threshold = 1
                    // Completion and the dropdown run in a separate coroutine in the fragment's
                    // lifecycle scope, so the loop goes on to the next request without waiting for
                    // them.
                    lifecycleScope.launch {
                        viewBinding!!.searchLocationText.performCompletion()
                        viewBinding!!.searchLocationText.showDropDown()
                    }
                }
            }
        }
    }
}
