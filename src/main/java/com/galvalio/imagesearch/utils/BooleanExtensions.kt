/*
 * Small Boolean and null helpers. yes and no run a block on one branch and wrap its result in
 * WithData, or else return Otherwise. otherwise then unwraps that value or runs its own block.
 */
package com.galvalio.imagesearch.utils

/**
 * Runs block only when true; chain with otherwise to supply the value for false.
 */
inline fun <T> Boolean.yes(block: () -> T) = if (this) {
    WithData(block())
} else {
    Otherwise
}

/**
 * Mirror of yes: the block runs only when false, e.g. false.no { 1 } otherwise { 2 } gives 1, true
 * gives 2.
 */
inline fun <T> Boolean.no(block: () -> T) = if (this) {
    Otherwise
} else {
    WithData(block())
}

/**
 * Returns the stored value, or runs block only if the earlier branch was skipped.
 */
inline infix fun <T> BooleanExt<T>.otherwise(block: () -> T): T =
    when (this) {
        is Otherwise -> block()
        is WithData -> this.data
    }

/** Plain-function form: true only for true. */
fun yes(b: Boolean?): Boolean = b == true

/** Property form (`x.yes`): true only for true. */
val Boolean?.yes: Boolean
    get() = this == true

/** No-argument form of isNull: true when the receiver is null. */
fun Any?.isNull(): Boolean = this == null
