/*
 * Runs the fragment's init block once its lifecycle reaches the started state.
 */
package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.whenStarted

internal suspend fun GoogleSearchFragment.runInitWhenStarted() {
    whenStarted { runInitBlock() }
}
