/*
 * Dismisses the dialog on any button press, then starts the supplied suspend download action in a
 * coroutine on the given scope.
 */
package com.galvalio.imagesearch.ui.search

import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DownloadClickListener(
    private val scope: CoroutineScope,
    private val goDownload: suspend () -> Unit
) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        scope.launch {
            goDownload()
        }
    }
}
