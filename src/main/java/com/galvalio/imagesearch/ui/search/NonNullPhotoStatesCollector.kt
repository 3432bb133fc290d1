package com.galvalio.imagesearch.ui.search

import com.galvalio.imagesearch.models.PhotoStates
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each non-null photo state to the downstream collector and drops nulls.
 */
class NonNullPhotoStatesCollector(
    private val downstream: FlowCollector<PhotoStates>) : FlowCollector<PhotoStates?> {
    override suspend fun emit(value: PhotoStates?) {
        // Nulls are dropped silently; downstream receives only non-null states, in upstream order.
        value?.let {
            downstream.emit(it)
        }
    }
}
