package com.galvalio.imagesearch.models

import kotlin.jvm.internal.Ref

/** Step of the scrollWeb loop that reads the Google search status of the current page. */
class ScrollWebRepeatLambda1(
    private val outer: GoogleSearchModel,
    private val photoIdSet: Ref.ObjectRef<HashSet<String>>,
    private val lastItems: Ref.ObjectRef<*>,
    private val lastItemsTime: Ref.LongRef,
    private val maxUpdateTime: Ref.LongRef,
) {

    /**
     * Reads outer.currentHtml on every call, so each loop pass checks the page as last stored.
     */
    operator fun invoke() = SearchGooglePhoto.getGoogleSearchStatus(outer.currentHtml)
}
