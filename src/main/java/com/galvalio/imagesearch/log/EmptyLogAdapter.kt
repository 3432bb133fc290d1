/*
 * A Logger adapter that takes every message and discards it.
 */
package com.galvalio.imagesearch.log

import com.orhanobut.logger.LogAdapter

/**
 * A Logger adapter that prints nothing: every Logger call is dropped.
 */
class EmptyLogAdapter : LogAdapter {
    override fun isLoggable(priority: Int, tag: String?): Boolean = false

    /**
     * Empty body: nothing is stored or printed.
     */
    override fun log(priority: Int, tag: String?, message: String) {}
}
