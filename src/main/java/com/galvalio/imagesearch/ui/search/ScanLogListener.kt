/*
 * Singleton scan listener that prints each completed scan's path to standard output.
 */
package com.galvalio.imagesearch.ui.search

import android.media.MediaScannerConnection
import android.net.Uri

internal object ScanLogListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        println("onScanCompleted : $path")
    }
}
