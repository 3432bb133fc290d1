package com.galvalio.imagesearch.ui.search

import androidx.lifecycle.whenStarted

class OnCreateViewStartedBlock(private val fragment: GoogleSearchFragment) {
    suspend operator fun invoke() {
        // Runs the inner block only while the fragment is at least STARTED, suspending otherwise.
        fragment.whenStarted {
            onCreateViewStartedInner()
        }

    }
}
