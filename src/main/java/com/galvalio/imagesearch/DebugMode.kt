/*
 * A compile-time switch that gates debug logging, such as remote-config values.
 */
package com.galvalio.imagesearch

object DebugMode {

    const val sEnableLog = true
}
