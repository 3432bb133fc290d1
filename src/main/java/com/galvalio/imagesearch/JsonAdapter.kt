/*
 * Converts values of type T to JSON text and back.
 */
package com.galvalio.imagesearch

interface JsonAdapter<T> {
    fun serial(item: T): String
    fun deSerial(json: String):T?
}
