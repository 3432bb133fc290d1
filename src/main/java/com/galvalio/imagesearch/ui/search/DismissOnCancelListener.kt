/*
 * Dismisses any dialog it is attached to when that dialog is cancelled.
 */
package com.galvalio.imagesearch.ui.search

import android.content.DialogInterface

internal object DismissOnCancelListener: DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        di.dismiss()
    }
}
