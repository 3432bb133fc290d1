// Stand-in for Google Play services' Task, as the remote config replacement uses it: every task is
// already complete when returned, so a listener added to it runs at once, on the calling thread.
package com.google.android.gms.tasks

/**
 * result stays null on failure, whereas Google's Task.getResult throws instead.
 */
class Task<T>(
    val isSuccessful: Boolean,
    val result: T? = null,
    val exception: Exception? = null,
) {
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
