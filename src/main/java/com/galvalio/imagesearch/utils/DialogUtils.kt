/*
 * Shows a dialog fragment after removing any fragment already registered under the same tag. Both
 * steps run in one transaction committed with state loss allowed. It returns true only if that
 * commit was issued.
 */
package com.galvalio.imagesearch.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

fun showDialogFragmentAllowStateLoss(
    fragmentManager: FragmentManager?,
    dialogFragmet: DialogFragment?,
    tag: String?
): Boolean {
    return if (fragmentManager != null && !fragmentManager.isDestroyed) {
        try {
            val ft = fragmentManager.beginTransaction()
            val prev = fragmentManager.findFragmentByTag(tag)
            prev?.let { ft.remove(it) }
            // A null dialog throws here and is caught below, so the call returns false.
            ft.add(dialogFragmet!!, tag).commitAllowingStateLoss()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    } else {
        false
    }
}
