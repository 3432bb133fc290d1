/*
 * Any screen can call this one helper to drop a soft keyboard left open; it reads the activity's
 * focused view and window token itself.
 */
package com.galvalio.imagesearch

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Hides the soft keyboard unless a text field that is on screen has the focus, so a keyboard left
 * open for a hidden screen goes away while typing stays possible.
 */
fun closeKeyBoard(activity: Activity) {
    val focus = activity.currentFocus
    if (focus is EditText && focus.isShown) return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    // With no focused view, the decor view's token still names the activity's window, so the
    // keyboard hides even when nothing has focus.
    imm.hideSoftInputFromWindow((focus ?: activity.window.decorView).windowToken, 0)
}
