package com.galvalio.imagesearch.models

/** Step of the scrollWeb loop that reads the Google search status of the current page. */
class GoogleStatusStep(private val outer: GoogleSearchModel) {

    /**
     * Reads outer.currentHtml on every call, so each loop pass checks the page as last stored.
     */
    operator fun invoke() = SearchGooglePhoto.getGoogleSearchStatus(outer.currentHtml)
}
