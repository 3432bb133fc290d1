/*
 * Models photo-loading states: loading, error, or photos with their search text, where SUCCESS
 * adds startCount.
 */
package com.galvalio.imagesearch.models

sealed class PhotoStates {
    object LOADING : PhotoStates()
    class DATA(var photos: List<GooglePhoto>, var search: String) : PhotoStates()
    class SUCCESS(var photos: List<GooglePhoto>, var search: String, var startCount: Int) : PhotoStates()
    object ERROR : PhotoStates()
}
