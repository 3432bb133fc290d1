package com.galvalio.imagesearch

/**
 * Values for SearchHistoryItem.type; an item built without a type gets TYPE_HISTORY.
 */
val TYPE_HISTORY = 0
val TYPE_TREND = 1
val TYPE_HEAD = 2
val TYPE_TREND_HEAD = 3
