/*
 * Consumes search requests from the fragment's channel one at a time and resets the page for each.
 * It can save the request to history, then clears the photo list and native ad. When the new-web
 * flag is set, it swaps in a fresh WebView. Last, it resets the model's state and starts a search
 * tagged with a random id. invoke suspends until the channel closes.
 */
package com.galvalio.imagesearch.ui.search

import android.view.View
import android.webkit.WebView
import com.galvalio.imagesearch.MyApp
import com.galvalio.imagesearch.SearchHistory
import com.galvalio.imagesearch.SearchHistoryItem
import com.fastaccess.permission.base.PermissionHelper
import java.util.UUID

class RunInitSearchCollector(private val fragment: GoogleSearchFragment)  {
    suspend operator fun invoke() {
        fragment.permissionHelper =
            PermissionHelper.getInstance(fragment.requireActivity())
        for ((name, type) in fragment.searchNameChannel) {
            val newSearchHistory = SearchHistoryItem(name, System.currentTimeMillis())
            // Only requests of type 1 go into history, but every type still triggers a search.
            if (type.toInt() == 1) {
                SearchHistory.addHistory(newSearchHistory)
            }
            fragment.adapter?.setPhotoList(ArrayList())
            fragment.currentList = fragment.adapter?.photosList
            fragment.viewBinding!!.photoDownloadingMain.visibility = View.GONE
            fragment.nativeAd?.destroy()
            fragment.clearNativeAdData()
            if (fragment.CONFIG_USE_NEW_WEB) {
                fragment.destoryWeb()
                // The replacement WebView is built from the application context and handed to the
                // model before searching. When the flag is off, currentPhotoListWeb must already
                // be set, because the search call dereferences it with !!.
                fragment.currentPhotoListWeb = WebView(MyApp.app!!.context!!)
                fragment.viewBinding!!.photoListWebContainer.removeAllViews()
                fragment.viewBinding!!.photoListWebContainer.addView(fragment.currentPhotoListWeb)
                fragment.googleSearchModel?.delegateWebview =
                    fragment.currentPhotoListWeb!!
            }
            fragment.googleSearchModel?.searchState?.value = null
            fragment.googleSearchModel?.cancelGoogleImageSearch()
            // trigger search
            fragment.googleSearchModel?.searchImages(
                name, fragment.currentPhotoListWeb!!, fragment.searchType,
                UUID.randomUUID().toString()
            )
        }
    }
}
