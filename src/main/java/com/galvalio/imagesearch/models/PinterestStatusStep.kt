/*
 * Loop step that yields a status code for the search; it reads the type and the page from the
 * model on each call, so a changed search is picked up on the next pass.
 */
package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.models.GoogleSearchModel.SearchType

/** Step of the scrollWeb loop that reads the Pinterest search status; 0 for other search types. */
class PinterestStatusStep(private val outer: GoogleSearchModel) {

    /**
     * Only PIN searches parse currentHtml for a Pinterest status.
     */
    operator fun invoke() = if (outer.searchingType == SearchType.PIN) {
        // The code comes from SearchGooglePhoto and is passed through unchanged.
        SearchGooglePhoto.getPinterestSearchStatus(outer.currentHtml)
    } else {
        // Other search types return 0 without reading the page.
        0
    }
}
