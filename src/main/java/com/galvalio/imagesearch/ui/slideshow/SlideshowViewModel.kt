/*
 * Keeps a fixed placeholder string in private mutable LiveData and exposes it to observers only as
 * read-only LiveData.
 */
package com.galvalio.imagesearch.ui.slideshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SlideshowViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is slideshow Fragment"
    }
    val text: LiveData<String> = _text
}
