package com.galvalio.imagesearch.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/*
This view can show the history suggestion even when the text is empty
 */

class CustomAutoCompleteTextView(context: Context?, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context!!, attrs) {
    /**
     * Always true, so suggestions are filtered and shown even when the text is empty, regardless
     * of the threshold.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }
}
