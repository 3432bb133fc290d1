/*
 * Holds a channel of integer-tagged values shared through the activity-scoped view model.
 */
package com.galvalio.imagesearch.ui.home

import androidx.lifecycle.ViewModel

import kotlin.Pair

import kotlinx.coroutines.channels.Channel

class HomeViewModel : ViewModel() {

    val switchChannel = Channel<Pair<Int, Any>>()
}
