/*
 * Subclass of BooleanExt that holds one value of type T in the read-only data property.
 */
package com.galvalio.imagesearch.utils

class WithData<T>(val data:T):BooleanExt<T>()
