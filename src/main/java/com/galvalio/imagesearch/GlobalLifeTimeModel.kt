/*
 * Holds app-wide channels that carry permission results and search requests between screens, and a
 * registry of back-key handlers. The channels are conflated and keep only the latest value, so a
 * slow reader sees the newest search or permission state rather than every one sent.
 */
package com.galvalio.imagesearch

import com.galvalio.imagesearch.models.GoogleSearchModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import java.util.concurrent.ConcurrentHashMap

object GlobalLifeTimeModel {

    enum class STATE { GRANTED, DECLINED, REALLY_DECLINED }

    val permissionStatus =
        ConflatedBroadcastChannel<Pair<List<String>, STATE>>()


    val searchingNameSet =
        ConflatedBroadcastChannel<Pair<String, GoogleSearchModel.SearchType>>() /*pair = [(IKEMEN, SELECT), (IKEMEN,ENTER)]*/


    val searchingNameNow =
        Channel<Pair<String, Int>>(CONFLATED) /*pair = [(IKEMEN, 0), (IKEMEN,3)]*/

    val searchingNameNowTab =
        Channel<Pair<String, Int>>(CONFLATED) /*pair = [(IKEMEN, 0), (IKEMEN,3)]*/


    /** BackKey*/
    interface BackKeyReceiver {
        /** return true 表 lefttime model已经處理完消息了，false表需要上層處理自己*/
        fun onBackKey(): Boolean

    }

    /**
     * Used as a concurrent set: each receiver is stored as both its own key and value.
     */
    val backKeyReceivers = ConcurrentHashMap<BackKeyReceiver, BackKeyReceiver>()
}
