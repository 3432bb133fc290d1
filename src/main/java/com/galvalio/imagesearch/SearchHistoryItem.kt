/*
 * Stores a search-history entry, serialized under Gson field names, with JSON handling delegated
 * to a GsonAdapter.
 */
package com.galvalio.imagesearch

import com.google.gson.annotations.SerializedName

class SearchHistoryItem(@SerializedName("text") val text: String, @SerializedName("time") val time: Long,
                        @SerializedName("type") val type: Int = TYPE_HISTORY) : Comparable<SearchHistoryItem>,
    JsonAdapter<SearchHistoryItem> by GsonAdapter(SearchHistoryItem::class.java) {

    private val sortOrder = SortOrder.DESCENDING

    enum class SortOrder {
        ASCENDING, DESCENDING
    }

    /**
     * With sortOrder fixed at DESCENDING, larger times sort first, so 200 comes before 100.
     */
    override fun compareTo(other: SearchHistoryItem): Int {
        return if (sortOrder == SortOrder.ASCENDING)
            time.compareTo(other.time)
        else
            other.time.compareTo(time)
    }
}
