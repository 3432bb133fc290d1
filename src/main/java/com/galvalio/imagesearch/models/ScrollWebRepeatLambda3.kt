package com.galvalio.imagesearch.models

import kotlin.jvm.internal.Ref

/** Step of the scrollWeb loop that parses the images of the current page. */
class ScrollWebRepeatLambda3(
    private val outer: GoogleSearchModel,
    private val photoIdSet: Ref.ObjectRef<HashSet<String>>,
    private val lastItems: Ref.ObjectRef<*>,
    private val lastItemsTime: Ref.LongRef,
    private val maxUpdateTime: Ref.LongRef,
) {

    /**
     * photoIdSet.element is read per call, so a set replaced through the shared Ref takes effect.
     */
    operator fun invoke() = outer.parseImageHtml(
        "",
        outer.currentQuery,
        outer.currentHtml,
        photoIdSet.element,
        outer.searchingType,
    )
}
