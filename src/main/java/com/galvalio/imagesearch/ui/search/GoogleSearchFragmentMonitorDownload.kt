/*
 * Drains downloadChannel one batch at a time and drives the download overlay in viewBinding for
 * each batch. A single-item batch flagged downloadSource takes the full-size path. For GOOG
 * searches that path resolves the image address through getUrl, gates the download on a preloaded
 * native ad or on showReward, fetches the file with Glide and records it with insertFileToDb.
 * Every other batch takes the thumbnail path, saving each item from its url or from its in-memory
 * data. Both paths move ads between preloadAdQueue, abadonAdStack and preLoadChannel, while
 * downloadSourceCount and downloadNormalCount decide when reward and interstitial ads appear. View
 * updates run outside withContext(Dispatchers.IO), and every viewBinding access uses !!, so
 * viewBinding must stay non-null for the whole loop.
 */
package com.galvalio.imagesearch.ui.search

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View

import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.galvalio.imagesearch.utils.no
import com.galvalio.imagesearch.utils.notNull
import com.galvalio.imagesearch.utils.yes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.orhanobut.logger.Logger

import java.io.File
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Returns only when downloadChannel is closed, because the for loop suspends between batches;
 * scope is used only to launch the getUrl lookup.
 */
internal suspend fun GoogleSearchFragment.monitorDownload(scope: CoroutineScope) {

        // Each batch resets the overlay to its busy state: progress bar shown, check icon and
        // download view hidden.
        for (batch in downloadChannel) {
                viewBinding!!.photoDownloadingMain.visibility = View.VISIBLE
                viewBinding!!.downloadChecked.visibility = View.INVISIBLE
                viewBinding!!.progressbar.visibility = View.VISIBLE
                viewBinding!!.downloadView.visibility = View.INVISIBLE
                // Clears the preview image left over from the previous batch.
                viewBinding!!.downloadedImage1.setImageResource(0)
                // The start time is read only by the thumbnail path, where it enforces a minimum
                // display time.
                val start = System.currentTimeMillis()


                // The full-size source path runs only for a one-item batch whose item asks for its
                // source.
                if (batch.size == 1 && batch[0].downloadSource) {
                        FirebaseAnalyticsHelper.logDownloadSource(1)
                        viewBinding!!.downloadText.text = ""
                        val thumb = batch[0]
                        var sourceFile = ""
                        // Only GOOG searches resolve and fetch a source URL here.
                        if (searchType == GoogleSearchModel.SearchType.GOOG) {
                                // getUrl may return a relative link starting with "/imgres". That
                                // link is given a fixed host only so Uri can read its query, and
                                // the imgurl parameter is the image address. For example,
                                // "/imgres?imgurl=x.jpg" yields "x.jpg". A null result from getUrl
                                // or a missing parameter gives "".
                                var url: String? = scope.async { getUrl(thumb) }.await()?.let {
                                        val uri = if (it.startsWith("/imgres")) Uri.parse(
                                                "http://aa.bb.cc.com$it"
                                        ) else Uri.parse(it)
                                        uri.getQueryParameter("imgurl")
                                } ?: ""

                                // A positive downloadSourceCount is credit left from an earlier
                                // reward. That credit is spent alongside a preloaded native ad
                                // instead of a new reward.
                                if (downloadSourceCount > 0) {
                                        FirebaseAnalyticsHelper.logDownloadSource(11)
                                        // Takes the oldest preloaded ad and uses it only if its
                                        // nativeAd is set and its loader is not still loading. In
                                        // either case preLoadChannel is offered a value so another
                                        // ad gets preloaded.
                                        val ad = preloadAdQueue.pollFirst()
                                        if (ad != null && ad.nativeAd.notNull && ad.adLoader?.isLoading.no()) {
                                                FirebaseAnalyticsHelper.logDownloadSource(12)
                                                Logger.d("show ad download source for ${ad.uuid}")
                                                nativeAd = ad.nativeAd!!
                                                abadonAdStack.push(ad)
                                                preLoadChannel.offer(0)
                                        } else
                                                preLoadChannel.offer(0)
                                }

                                else {
                                        // showReward suspends until it returns. Any non-zero
                                        // result abandons this batch and leaves the overlay in its
                                        // busy state.
                                        val result = showReward()
                                        Logger.d("showReward result $result")
                                        // a non-zero result skips this download
                                        if (result != 0) {
                                                FirebaseAnalyticsHelper.logDownloadSource(10)
                                                continue
                                        }
                                        FirebaseAnalyticsHelper.logDownloadSource(11)
                                        // A granted reward sets the credit to 5 rather than adding
                                        // to it.
                                        downloadSourceCount = 5
                                }
                                delay(100)

                                // An empty url skips the fetch, so the existence check below
                                // reports failure.
                                if (url?.isNotEmpty().yes()) {
                                        Logger.d("image source url is  $url")
                                        // The extension is the text after the last dot of the
                                        // whole URL. For ".../b.png" with outputName "IMG_1.jpg",
                                        // sourceFile becomes "IMG_1_s.png". For
                                        // ".../photo.php?id=3" the extension is not a known image
                                        // type, so outputName's own extension is kept and the name
                                        // becomes "IMG_1_s.jpg".
                                        val ext = url?.substringAfterLast(".")
                                        // keep the source extension only for known image types
                                        sourceFile = when (ext!!.lowercase(Locale.getDefault())) {
                                                "jpg", "jpeg", "webp", "png", "gif" ->
                                                        "${thumb.outputName?.substringBeforeLast(".")}_s.$ext"
                                                else ->
                                                        "${thumb.outputName?.substringBeforeLast(".")}_s.${thumb.outputName?.substringAfterLast(".")}"
                                        }
                                        viewBinding!!.downloadText.text = String.format(
                                                context?.resources?.getString(R.string.downloading_source_to) ?: "",
                                                "${thumb.outputName?.substringBeforeLast(".")}..."
                                        )
                                        // Glide's submit().get() blocks, so it runs on the IO
                                        // dispatcher. runCatching swallows any failure, and
                                        // success is judged only by whether the file exists
                                        // afterwards.
                                        withContext(Dispatchers.IO) {
                                                runCatching {
                                                        Glide.with(this@monitorDownload).asFile().load(url).submit().get()
                                                                .copyTo(File(sourceFile), overwrite = true)
                                                }
                                        }
                                        // Code 2 is logged whether or not the copy succeeded.
                                        FirebaseAnalyticsHelper.logDownloadSource(2)
                                }
                        }

                        // Each source file that exists costs one credit. The remain text then
                        // shows the count left after that deduction.
                        val file = File(sourceFile)
                        if (file.exists()) {
                                FirebaseAnalyticsHelper.logDownloadSource(4)
                                downloadSourceCount -= 1
                        }
                        val remain = String.format(
                                context?.resources?.getString(R.string.remain_download_count) ?: "",
                                downloadSourceCount.toString()
                        )
                        // On success the file is recorded, the success icon is set and the saved
                        // source file is shown as the preview.
                        if (file.exists()) {
                                insertFileToDb(file)
                                val complete = String.format(
                                        context?.resources?.getString(R.string.download_source_complete) ?: "",
                                        1
                                )
                                viewBinding!!.downloadText.text = "$complete\n$remain"
                                viewBinding!!.downloadChecked.setImageResource(R.mipmap.success_icon)
                                Glide.with(requireContext()).load(File(sourceFile))
                                        .listener(object : RequestListener<Drawable> {

                                                // Returning false lets Glide go on with its default
                                                // failure handling.
                                                override fun onLoadFailed(
                                                        e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                                                ): Boolean {
                                                        return false
                                                }

                                                // Returning false lets Glide set the drawable into
                                                // the target itself.
                                                override fun onResourceReady(
                                                        dr: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
                                                ): Boolean {
                                                        return false
                                                }
                                        })
                                        .into(viewBinding!!.downloadedImage1)
                        } else {
                                // A missing file shows the failure text with the remaining credit
                                // and the fail icon.
                                viewBinding!!.downloadText.text =
                                        "${context?.resources?.getString(R.string.download_fail)}\n$remain"
                                viewBinding!!.downloadChecked.setImageResource(R.mipmap.fail_icon)
                        }
                        // Either outcome ends by revealing the check icon and hiding the progress
                        // bar.
                        viewBinding!!.downloadChecked.visibility = View.VISIBLE
                        viewBinding!!.progressbar.visibility = View.INVISIBLE
                } else {
                        // The thumbnail path claims a preloaded ad by the same rules as the source
                        // path. It does this once per batch, not once per item.
                        val ad = preloadAdQueue.pollFirst()
                        FirebaseAnalyticsHelper.logEvent("dnld_photo_start")
                        if (ad != null && ad.nativeAd.notNull && ad.adLoader?.isLoading.no()) {
                                FirebaseAnalyticsHelper.logEvent("dnld_with_ad_show")
                                Logger.d("show ad for ${ad.uuid}")
                                nativeAd = ad.nativeAd!!
                                abadonAdStack.push(ad)
                                preLoadChannel.offer(0)
                        } else
                                preLoadChannel.offer(0)

                        // downloaded counts every saved item. lastFile keeps the first saved
                        // output name and is used later for the preview.
                        var downloaded = 0
                        var lastFile = ""
                        batch.forEach { thumb ->
                                Logger.d("insert image uri from  ${thumb.outputName}")
                                viewBinding!!.downloadText.text =
                                        if (searchType == GoogleSearchModel.SearchType.GOOG) String.format(
                                                context?.resources?.getString(R.string.downloading_thumb_to) ?: "",
                                                thumb.outputName
                                        )
                                        else String.format(
                                                context?.resources?.getString(R.string.downloading_to) ?: "",
                                                thumb.outputName
                                        )
                                val sourcePath = ""
                                // The URL copy is tried first, on IO, with any errors swallowed.
                                if (thumb.url?.isNotEmpty().yes())
                                        withContext(Dispatchers.IO) {
                                                runCatching {
                                                        Glide.with(this@monitorDownload).asFile().load(thumb.url).submit().get()
                                                                .copyTo(File(thumb.outputName), overwrite = true)
                                                }
                                        }
                                // fall back to the bytes already held by the item
                                if (File(thumb.outputName).exists().no()) {
                                        // The in-memory bytes are written only when the URL copy
                                        // left no file at outputName.
                                        if (thumb.data?.notNull.yes()) {
                                                withContext(Dispatchers.IO) {
                                                        thumb.data?.let { File(thumb.outputName).writeBytes(it) }
                                                }
                                        }
                                }
                                val newFile = if (File(sourcePath).exists()) File(sourcePath) else File(thumb.outputName)
                                // Each item whose file exists after both attempts is recorded with
                                // insertFileToDb and counted.
                                if (newFile.exists().yes()) {
                                        insertFileToDb(newFile)
                                        downloaded++
                                        if (lastFile.isNullOrEmpty()) {
                                                lastFile = thumb.outputName
                                        }
                                }
                                // Pauses 50 ms between items.
                                delay(50)
                        }

                        // Keeps the overlay busy for at least one second. A batch that took 300 ms
                        // waits 700 ms more, while a batch that took longer does not wait.
                        val elapsed = System.currentTimeMillis() - start
                        if (elapsed < 1000) delay(1000 - elapsed)

                        viewBinding!!.downloadText.text =
                                if (searchType == GoogleSearchModel.SearchType.GOOG) String.format(
                                        context?.resources?.getString(R.string.download_thumb_complete) ?: "",
                                        downloaded
                                )
                                else String.format(
                                        context?.resources?.getString(R.string.download_complete) ?: "",
                                        downloaded
                                )
                        // The success icon appears when at least one item was saved, otherwise the
                        // fail icon.
                        Glide.with(requireContext()).load(if (downloaded > 0) R.mipmap.success_icon else R.mipmap.fail_icon)
                                .into(DrawableImageViewTarget(viewBinding!!.downloadChecked))
                        // Shows the first saved file as the preview.
                        Glide.with(requireContext()).load(File(lastFile))
                                .into(viewBinding!!.downloadedImage1)
                        viewBinding!!.downloadChecked.visibility = View.VISIBLE
                        viewBinding!!.progressbar.visibility = View.INVISIBLE
                        // Clears the grid's selection after the batch and redraws every item.
                        adapter?.clearSelection()
                        adapter?.notifyDataSetChanged()
                        // Reports the location text, the search type and the number of saved
                        // items.
                        FirebaseAnalyticsHelper.logSearchEvent(
                                "download_photo",
                                viewBinding!!.searchLocationText.text.toString(),
                                searchType.type,
                                downloaded
                        )
                        // Every fifth thumbnail batch, counted across batches (5, 10, 15 and so
                        // on), shows an interstitial ad.
                        downloadNormalCount += 1
                        if (downloadNormalCount % 5 == 0) {
                                showInterstitialAd()
                        }
                }
        }

}
