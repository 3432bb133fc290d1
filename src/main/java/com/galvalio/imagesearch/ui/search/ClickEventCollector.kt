/*
 * Handles the search fragment's click events: a plain click opens a full-screen viewer over the
 * photo list, and the two download events turn a photo into a download request. A download request
 * is a one-item list of PhotoDownloadItem sent on downloadChannel, whose output path comes from
 * fileBase plus an extension from extensionOf. Both download paths check the write-storage
 * permission first, and source downloads may also pass through a dialog, depending on
 * downloadSourceCount.
 */
package com.galvalio.imagesearch.ui.search

import android.Manifest
import android.view.View
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.models.GooglePhoto
import com.galvalio.imagesearch.ui.DialogTemplate13
import com.galvalio.imagesearch.utils.SearchConst
import com.stfalcon.imageviewer.StfalconImageViewer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Suspends for as long as clickChannel stays open, so it must run in a coroutine. The scope is
 * passed on to the viewer's image loader and used to launch source downloads.
 */
suspend fun GoogleSearchFragment.collectClickEvents(scope: CoroutineScope) {
    for (event in clickChannel) {
        val photo = event.photo
        if (event is GoogleSearchFragment.Event.Click) {
            val list = adapter!!.photosList
            val startPosition = event.position
            mainOverlayView?.visibility = View.VISIBLE
            // The overlay is made visible before the viewer is shown and hidden again when it is
            // dismissed. Paging in the viewer scrolls photoList to the same index, keeping the two
            // in step.
            imageViewer = StfalconImageViewer.Builder(context, list, PhotoItemImageLoader(fragment = this, scope = scope))
                .withContainer(mainOverlayView)
                .withStartPosition(startPosition)
                .withImageChangeListener { viewBinding!!.photoList.scrollToPosition(it) }
                .withDismissListener { mainOverlayView?.visibility = View.GONE }
                .show()
        } else if (event is GoogleSearchFragment.Event.DownloadSource) {
            // Prefer the small image URL for the preview, falling back to the large one
            val imageUrl = photo.smallUrl.takeIf { !it.isNullOrEmpty() } ?: photo.largeUrl
            // Deferred so the same queuing step can run either straight away or later from the
            // dialog's positive button. Without the permission, the step is handed to
            // requestWriteAndInvoke instead of running directly.
            val goDownload: suspend () -> Unit = {
                val granted = permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (granted) {
                    queueSourceDownload(photo)
                } else {
                    requestWriteAndInvoke {queueSourceDownload(photo)}
                }
            }
            // When downloadSourceCount is zero or negative, the download runs only through the
            // dialog's positive button via DownloadClickListener. Otherwise it is launched at once
            // in the given scope.
            if (downloadSourceCount <= 0) {
                DialogTemplate13()
                    .setTitle(requireContext().resources.getString(R.string.download_src))
                    .setDescription(requireContext().resources.getString(R.string.view_ad_download))
                    .setImage(imageUrl, 0, photo.thumbImageByteArray)
                    .setCrossVisibility(true)
                    .setPositiveButton(requireContext().resources.getString(R.string.view), DownloadClickListener(scope = scope, goDownload = goDownload))
                    .setOnCancelListener(DismissOnCancelListener)
                    .showDialog(childFragmentManager, DialogTemplate13::class.java.simpleName)
            } else {
                scope.launch { goDownload() }
            }
        } else if (event is GoogleSearchFragment.Event.Download) {
            // Same permission check as goDownload, but it runs inline in the event loop, with no
            // dialog and no launch.
            val granted = permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (granted) {
                queueDownload(photo)
            } else {
                requestWriteAndInvoke {queueDownload(photo)}
            }
        }
    }
}

/**
 * Generate base filename without extension
 */
internal fun GoogleSearchFragment.fileBase(photo: GooglePhoto): String {
    // A pid of "abc" gives "<folder>/file_abc". An empty pid uses the current time in milliseconds
    // instead, for example "file_1700000000000".
    return getImageSaveFolder("ImageSearch") +
            "/file_${if (photo.pid?.isEmpty() == true) System.currentTimeMillis() else photo.pid}"
}

/**
 * Map media type to extension
 */
internal fun extensionOf(type: Int): String = when (type) {
    // Any type not listed here yields an empty string.
    SearchConst.MEDIA_TYPE_JPG -> "jpg"
    SearchConst.MEDIA_TYPE_GIF -> "gif"
    SearchConst.MEDIA_TYPE_PNG -> "png"
    else -> ""
}

/**
 * Enqueue original-source download for a photo.
 * Prefers the small URL, then the large URL, then the thumbnail bytes.
 */
private fun GoogleSearchFragment.queueSourceDownload(photo: GooglePhoto) {
    // Prefer the small image URL, falling back to the large one
    val imageUrl = photo.smallUrl.takeIf { !it.isNullOrEmpty() } ?: photo.largeUrl
    val imageByteArray: ByteArray? = photo.thumbImageByteArray
    
    // Generate filename based on content
    val outputFile = when {
        // A URL wins, and its file always gets ".jpg" whatever the image type. Only without a URL
        // do the bytes decide the extension. With neither, outputFile stays empty, yet the item is
        // still queued.
        !imageUrl.isNullOrEmpty() -> "${fileBase(photo)}.jpg"
        imageByteArray?.isNotEmpty() == true -> try {
            "${fileBase(photo)}.${extensionOf(photo.imageArrayType)}"
        } catch (e: Exception) {
            ""
        }
        else -> ""
    }
    
    // Enqueue download with source flag = true
    val item = GoogleSearchFragment.PhotoDownloadItem(
        downloadUrl = imageUrl,
        byteArray = imageByteArray,
        outputFile = outputFile,
        id = photo.pid!!,
        isSource = true
    )
    // offer sends without suspending, which lets this be a plain function.
    downloadChannel.offer(arrayListOf(item))
}

/**
 * Enqueue a regular download for a photo.
 * Prefers the small URL, then the large URL, then the thumbnail bytes.
 */
private fun GoogleSearchFragment.queueDownload(photo: GooglePhoto) {
    // Prefer the small image URL, falling back to the large one
    val imageUrl = photo.smallUrl.takeIf { !it.isNullOrEmpty() } ?: photo.largeUrl
    val imageByteArray: ByteArray? = photo.thumbImageByteArray
    
    // Enqueue the download request
    if (!imageUrl.isNullOrEmpty()) {
        // byteArray is null here, so only the URL is used for this request.
        val photoDownloadList = arrayListOf(
            GoogleSearchFragment.PhotoDownloadItem(
                downloadUrl = imageUrl,
                byteArray = null,
                outputFile = "${fileBase(photo)}.jpg",
                id = photo.pid!!
            )
        )
        downloadChannel.offer(photoDownloadList)
    } else if (imageByteArray?.isNotEmpty() == true) {
        // Any exception thrown while building the item, such as a null pid, is swallowed, and
        // nothing is queued.
        try {
            val photoDownloadList = arrayListOf(
                GoogleSearchFragment.PhotoDownloadItem(
                    downloadUrl = null,
                    byteArray = imageByteArray,
                    outputFile = "${fileBase(photo)}.${extensionOf(photo.imageArrayType)}",
                    id = photo.pid!!
                )
            )
            downloadChannel.offer(photoDownloadList)
        } catch (e: Exception) {
        }
    }
}
