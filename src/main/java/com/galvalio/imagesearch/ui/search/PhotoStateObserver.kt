/*
 * Turns each search state from the fragment's search model into view visibility changes, appends
 * arriving photos to the fragment's adapter and logs analytics when a search finishes or fails.
 * observe() suspends while it collects, so it must run in a coroutine. Every branch reads
 * fragment.viewBinding with !!, so the binding must be non-null for every emission. The fragment's
 * currentList follows the adapter's list, and the LOADING branch resets it to a new empty list.
 * DATA leaves the secondary progress, cancel and "more content" views visible, while SUCCESS hides
 * them.
 */
package com.galvalio.imagesearch.ui.search

import android.view.View
import com.galvalio.imagesearch.models.PhotoStates
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.orhanobut.logger.Logger
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Observes photo search state and updates UI accordingly.
 * Handles different states: DATA, SUCCESS, LOADING, ERROR.
 */
class PhotoStateObserver(
    private val fragment: GoogleSearchFragment
) {

    // Main observation function
    suspend fun observe() {
        // All the work happens in onEach. The empty collect only drives the flow, so observe()
        // returns only when the flow completes or the calling coroutine is cancelled.
        NonNullPhotoStatesFlow(fragment.googleSearchModel.searchState)
            .onEach { states ->
                when (states) {
                    is PhotoStates.DATA -> {
                        Logger.d("got photo size ${states.photos.size}")
                        // Each photo is wrapped in a PhotoItem tagged with the fragment's
                        // searchType as it stands when this state arrives. A later change of
                        // search type does not retag items already added.
                        val photoList = states.photos.map {
                            GoogleSearchFragment.PhotoItem(it).apply {
                                searchType = fragment.searchType
                            }
                        }
                        // If the adapter is null, nothing is added and currentList below also
                        // becomes null.
                        fragment.adapter?.addPhotoList(photoList)

                        // Update current list after adding the new photos to the adapter.
                        fragment.currentList = fragment.adapter?.photosList

                        // The count comes from the adapter's itemCount after the add, not from the
                        // size of this batch. A null adapter counts as 0, which hides the count
                        // and the multiple-download button.
                        if ((fragment.adapter?.itemCount ?: 0) > 0) {
                            fragment.viewBinding!!.photoCount.text =
                                fragment.adapter?.itemCount.toString()
                            fragment.viewBinding!!.photoCount.visibility = View.VISIBLE
                            fragment.viewBinding!!.photoMultipleDownload.visibility = View.VISIBLE
                        } else {
                            fragment.viewBinding!!.photoCount.visibility = View.INVISIBLE
                            fragment.viewBinding!!.photoMultipleDownload.visibility = View.INVISIBLE
                        }

                        // The main loader is removed from layout. The secondary progress, cancel
                        // and "more content" views stay visible until a SUCCESS or ERROR state
                        // hides them.
                        fragment.viewBinding!!.photoLoadingMain.visibility = View.GONE
                        fragment.viewBinding!!.loadingProgress2.visibility = View.VISIBLE
                        fragment.viewBinding!!.loadingProgressCancel.visibility = View.VISIBLE
                        fragment.viewBinding!!.loadingMoreContent.visibility = View.VISIBLE
                    }
                    is PhotoStates.SUCCESS -> {
                        // SUCCESS adds no photos. It only refreshes currentList and the count from
                        // what DATA states already put into the adapter.
                        fragment.currentList = fragment.adapter?.photosList
                        if ((fragment.adapter?.itemCount ?: 0) > 0) {
                            fragment.viewBinding!!.photoCount.text =
                                fragment.adapter?.itemCount.toString()
                            fragment.viewBinding!!.photoCount.visibility = View.VISIBLE
                            fragment.viewBinding!!.photoMultipleDownload.visibility = View.VISIBLE
                        } else {
                            fragment.viewBinding!!.photoCount.visibility = View.INVISIBLE
                            fragment.viewBinding!!.photoMultipleDownload.visibility = View.INVISIBLE
                        }

                        fragment.viewBinding!!.photoLoadingMain.visibility = View.GONE
                        fragment.viewBinding!!.loadingProgress2.visibility = View.GONE
                        fragment.viewBinding!!.loadingProgressCancel.visibility = View.GONE
                        fragment.viewBinding!!.loadingMoreContent.visibility = View.GONE

                        // The event records the text in searchLocationText, the search type and
                        // the adapter's item count, or 0 when the adapter is null.
                        FirebaseAnalyticsHelper.logSearchEvent(
                            "photo_search_finish",
                            fragment.viewBinding!!.searchLocationText.text.toString(),
                            fragment.searchType.type,
                            fragment.adapter?.itemCount ?: 0
                        )

                    }
                    is PhotoStates.LOADING -> {
                        // Only currentList is reset here. The adapter's contents are not touched
                        // in this branch.
                        fragment.currentList = arrayListOf()
                        fragment.viewBinding!!.photoLoadingMain.visibility = View.VISIBLE
                        fragment.viewBinding!!.loadingProgress2.visibility = View.INVISIBLE
                        fragment.viewBinding!!.loadingProgressCancel.visibility = View.INVISIBLE
                        fragment.viewBinding!!.loadingMoreContent.visibility = View.INVISIBLE
                        fragment.viewBinding!!.photoCount.visibility = View.INVISIBLE
                        fragment.viewBinding!!.photoMultipleDownload.visibility = View.INVISIBLE
                    }
                    is PhotoStates.ERROR -> {
                        // ERROR leaves photoCount and photoMultipleDownload as they were, so a
                        // count from an earlier state stays on screen.
                        fragment.lastSuccessSearchName = ""

                        // GONE frees the main loader's layout space, while INVISIBLE keeps the
                        // space of the other three views.
                        fragment.viewBinding!!.photoLoadingMain.visibility = View.GONE
                        fragment.viewBinding!!.loadingProgress2.visibility = View.INVISIBLE
                        fragment.viewBinding!!.loadingProgressCancel.visibility = View.INVISIBLE
                        fragment.viewBinding!!.loadingMoreContent.visibility = View.INVISIBLE

                        FirebaseAnalyticsHelper.logSearchEvent(
                            "photo_search_error",
                            fragment.viewBinding!!.searchLocationText.text.toString(),
                            fragment.searchType.type,
                            fragment.adapter?.itemCount ?: 0
                        )
                    }
                }
            }.collect { }
    }
}
