package com.galvalio.imagesearch.ui.search

import com.galvalio.imagesearch.models.PhotoStates
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the non-null photo states of the upstream flow.
 */
class NonNullPhotoStatesFlow(private val upstream: Flow<PhotoStates?>) : Flow<PhotoStates> {
    override suspend fun collect(downstream: FlowCollector<PhotoStates>) {
        // Every collect starts a separate upstream collection, wrapping this downstream in a fresh
        // filtering collector.
        upstream.collect(NonNullPhotoStatesCollector(downstream))
    }
}
