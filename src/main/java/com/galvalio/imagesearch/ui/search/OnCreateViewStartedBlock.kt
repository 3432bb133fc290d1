/*
 * Runs three concurrent collectors while the fragment's lifecycle is at least started: search
 * suggestions, click events and search states. whenStarted pauses this work while the fragment is
 * not started. Because coroutineScope waits for its children, invoke returns only after all three
 * collectors finish.
 */
package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.galvalio.imagesearch.models.PhotoStates
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class OnCreateViewStartedBlock(private val fragment: GoogleSearchFragment) {
    suspend operator fun invoke() {
        fragment.whenStarted {
            onCreateViewStartedInner()
        }

    }

    /** The parts of the page that run only while it is started. */
    private suspend fun onCreateViewStartedInner() {
        coroutineScope {
            launch { fragment.observeSuggestions() }
            launch { fragment.collectClickEvents(fragment.viewLifecycleOwner.lifecycleScope) }
            launch {
                // Only SUCCESS states record their search name, so the last successful name
                // survives later loading or failed states.
                NonNullPhotoStatesFlow(fragment.googleSearchModel.searchState).collect {
                    if (it is PhotoStates.SUCCESS) fragment.lastSuccessSearchName = it.search
                }
            }
        }
    }
}
