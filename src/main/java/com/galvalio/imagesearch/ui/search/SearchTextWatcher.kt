/*
 * Reacts to edits in the search field. The clear icon is shown while there is text and removed
 * when the field is empty. Clearing the field shows the empty-text suggestions. Otherwise the
 * suggestion adapter gets history entries that start with the query, followed by the model's
 * cached suggestions. If nothing is cached, an async fetch is started in the fragment's coroutine
 * scope instead.
 */
package com.galvalio.imagesearch.ui.search

import android.text.Editable
import android.text.TextWatcher
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.SearchHistory
import com.orhanobut.logger.Logger
import kotlinx.coroutines.launch

class SearchTextWatcher(private val fragment: GoogleSearchFragment) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        Logger.d("afterTextChanged $editable")
        editable?.let { text ->
            if (text.toString().isNotEmpty()) {
                fragment.viewBinding!!.searchLocationIcon2.setImageResource(R.mipmap.add_solid_cancel)
            } else {
                // Resource id 0 removes the icon when the field is empty.
                fragment.viewBinding!!.searchLocationIcon2.setImageResource(0)
            }
        }
    }

    override fun beforeTextChanged(editable: CharSequence?, start: Int, count: Int, after: Int) {
        Logger.d("beforeTextChanged $editable")
    }

    override fun onTextChanged(editable: CharSequence?, start: Int, before: Int, count: Int) {
        Logger.d("onTextChanged $editable")
        editable?.let {
            if (editable.isEmpty()) {
                fragment.showEmptyTextSuggestion()
            } else {
                val cachedSuggestion = fragment.googleSearchModel?.querySuggestion(it.toString())
                if (cachedSuggestion == null || cachedSuggestion.isEmpty()) {
                    fragment.launch {
                        // Checks emptiness again because the editable can change before the
                        // launched coroutine runs.
                        if (editable.isNotEmpty()) {
                            fragment.googleSearchModel?.getSuggestionAsync(editable.toString())
                        }
                    }
                } else {
                    val list = ArrayList<String>()
                    // Example: typing "ca" keeps the history entry "Cats", since the prefix test
                    // ignores case, and places it ahead of the cached suggestions.
                    list.addAll(SearchHistory.getHistory().map { historyItem -> historyItem.text }
                        .filter { historyText -> historyText.toLowerCase().startsWith(editable.toString().toLowerCase()) })
                    list.addAll(cachedSuggestion)

                    // The adapter is cleared, its backing list replaced, the items added again and
                    // then notified, so it shows only the merged list.
                    fragment.searchSuggestionAdapter?.clear()
                    fragment.searchSuggestionAdapter?.list = list
                    fragment.searchSuggestionAdapter?.addAll(list)


                    fragment.searchSuggestionAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
