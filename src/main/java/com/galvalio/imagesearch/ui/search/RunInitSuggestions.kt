/*
 * Runs collectSuggestions only while the fragment's lifecycle is at least started.
 */
package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.whenStarted

internal suspend fun GoogleSearchFragment.runInitSuggestions() = whenStarted {
  collectSuggestions()
}
