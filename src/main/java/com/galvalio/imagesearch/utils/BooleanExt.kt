/*
 * Declares an empty sealed base type whose type parameter T is covariant.
 */
package com.galvalio.imagesearch.utils

sealed class BooleanExt<out T>
