/*
 * Singleton subclass of BooleanExt fixed to type parameter Nothing; it declares no members of its
 * own.
 */
package com.galvalio.imagesearch.utils

object Otherwise : BooleanExt<Nothing>()
