/*
 * Debug helper that reports how much Java heap the app currently uses.
 */
package com.galvalio.imagesearch

import com.orhanobut.logger.Logger

object MemInfo {
    /**
     * Returns the Java heap in use, in bytes, and logs it with the heap limit.
     */
    fun getCurrentMemory(): Long {
        val runtime = Runtime.getRuntime()
        // Heap claimed minus heap still free; e.g. 64 MB total with 20 MB free gives 44 MB in use.
        val used = runtime.totalMemory() - runtime.freeMemory()
        if (DebugMode.sEnableLog) {
            Logger.d("memory used ${used / 1024} KB of ${runtime.maxMemory() / 1024} KB")
        }
        return used
    }
}
