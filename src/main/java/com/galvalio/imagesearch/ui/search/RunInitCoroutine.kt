/*
 * Suspends until the fragment's lifecycle reaches started, then runs its init block.
 */
package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.whenStarted

internal suspend fun GoogleSearchFragment.runInitCoroutine() {
    whenStarted {
        runInitBlock()
    }
}
