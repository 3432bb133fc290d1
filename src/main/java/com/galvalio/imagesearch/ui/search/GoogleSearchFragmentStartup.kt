/*
 * Two suspending extensions on GoogleSearchFragment run their bodies through whenStarted, which
 * pauses them while the lifecycle is below started. initStartedUi attaches the multi-select and
 * batch-download click handlers, then restores a search from a JSON history entry passed in the
 * arguments. observeTypeUpdates restarts the search for each value received on typeUpdateChannel.
 * Both need viewBinding set while started, because each `!!` throws otherwise.
 */
package com.galvalio.imagesearch.ui.search

import android.Manifest
import android.view.View
import androidx.lifecycle.whenStarted
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.SearchHistoryItem
import com.galvalio.imagesearch.ui.search.GoogleSearchFragment.PhotoDownloadItem
import com.galvalio.imagesearch.utils.notNull
import com.galvalio.imagesearch.utils.yes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Wires up the search screen's listeners once the fragment is started.
internal suspend fun GoogleSearchFragment.initStartedUi() {
        whenStarted {
            initTextSearch()
            // Setting any click listener makes the overlay clickable, so it takes taps instead of
            // the views beneath it.
            viewBinding!!.photoDownloadingMain.setOnClickListener(NoOpClickListener)
            viewBinding!!.photoMultipleDownload.setOnClickListener {
                adapter?.toggleSelectMode()
                // Every row is rebound so it redraws for the new mode; only the tint and the
                // visibility of photoDownloadAll differ between the branches.
                adapter?.notifyDataSetChanged()
                if (adapter?.isSelectMode.yes) {
                    viewBinding!!.photoMultipleDownload.setImageResource(R.mipmap.mul_select)
                    viewBinding!!.photoMultipleDownload.setColorFilter(0xFF00BCD4.toInt())
                    viewBinding!!.photoDownloadAll.visibility = View.VISIBLE
                } else {
                    viewBinding!!.photoMultipleDownload.setImageResource(R.mipmap.mul_select)
                    viewBinding!!.photoDownloadAll.visibility = View.GONE
                    viewBinding!!.photoMultipleDownload.setColorFilter(0xFF000000.toInt())
                }
            }

            viewBinding!!.photoDownloadAll.setOnClickListener {
                val isPermissionGranted =
                    permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                // Selected entries for which getDownloadItem returns null are skipped, and an
                // empty result returns before any permission request or download.
                val newDataList = arrayListOf<PhotoDownloadItem>()
                adapter?.getSelectMap()?.map {
                    getDownloadItem(it.googleItem)?.let { item ->
                        val newItem = item.takeIf { it.notNull }
                        if (newItem != null) {
                            newDataList.add(newItem)
                        }
                    }
                }
                if (newDataList.size == 0) return@setOnClickListener
                // The download step is wrapped so it runs at once when permission is granted, or
                // later through requestStoragePermission.
                val doneBlock = { downloadChannel.offer(newDataList) }
                if (isPermissionGranted) {
                    doneBlock.invoke()
                } else {
                    launch {
                        requestStoragePermission(doneBlock)
                    }
                }
            }

            // With no "ITEM" argument, item stays null and no search is restored.
            val itemString = arguments?.getString("ITEM")
            val item = itemString?.let {
                val itemType = object : TypeToken<SearchHistoryItem>() {}.type
                try {
                    Gson().fromJson<SearchHistoryItem>(itemString, itemType)
                } catch (_: Error) {
                    null
                }
            }

            if (item != null) {
                // The watcher is removed so that setting the text in code does not trigger it, and
                // it is added back only after doSearch returns.
                viewBinding!!.searchLocationText.removeTextChangedListener(watcher)
                viewBinding!!.searchLocationText.setText(item.text)
                launch {
                    doSearch()
                    viewBinding!!.searchLocationText.addTextChangedListener(
                        watcher
                    )
                }
            }


        }
    }

internal suspend fun GoogleSearchFragment.observeTypeUpdates() {
        whenStarted {
            // This loop suspends between values and ends only when the channel closes; the
            // received type is not read here.
            for (type in typeUpdateChannel) {
                lastSuccessSearchName = ""
                googleSearchModel?.cancelGoogleImageSearch()
                delay(100)
                doSearch()
            }
        }
    }
