package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.models.GoogleSearchModel.SearchType
import kotlin.jvm.internal.Ref

/** Step of the scrollWeb loop that reads the Pinterest search status; 0 for other search types. */
class ScrollWebRepeatLambda2(
    private val outer: GoogleSearchModel,
    private val photoIdSet: Ref.ObjectRef<HashSet<String>>,
    private val lastItems: Ref.ObjectRef<*>,
    private val lastItemsTime: Ref.LongRef,
    private val maxUpdateTime: Ref.LongRef,
) {

    /**
     * Only PIN searches parse currentHtml for a Pinterest status.
     */
    operator fun invoke() = if (outer.searchingType == SearchType.PIN) {
        SearchGooglePhoto.getPinterestSearchStatus(outer.currentHtml)
    } else {
        // Other search types return 0 without reading the page.
        0
    }
}
