/*
 * Bridges callback-style code to coroutines. suspendFuncWrap hands a block a continuation inside
 * an async job, so the Deferred completes with whatever the block resumes it with. safeResume lets
 * several callbacks report while only the first result counts.
 */
package com.galvalio.imagesearch.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Starts block in scope, or GlobalScope when scope is null, and completes the Deferred when block
 * resumes the continuation.
 */
suspend inline fun <T> suspendFuncWrap(
    context: CoroutineContext,
    scope: CoroutineScope?,
    crossinline block: (CoroutineContext, Continuation<T>) -> Unit
): Deferred<T> = (if (scope.isNull()) GlobalScope else scope)!!.async(context) {
    // The async body stays suspended here until block resumes cont; a block that never resumes
    // leaves the Deferred incomplete.
    suspendCoroutine<T> { cont ->
        block(context, cont)
    }
}

/**
 * Resuming a continuation more than once throws IllegalStateException; this ignores that, so only
 * the first result counts.
 */
internal fun <T> Continuation<T>.safeResume(data: T) {
    try {
        resume(data)
    } catch (ignore: Exception) {
    }
}
