/*
 * Loop step that parses the images on the page last stored in the model, handing the same
 * photoIdSet to every call.
 */
package com.galvalio.imagesearch.models

/** Step of the scrollWeb loop that parses the images of the current page. */
class ParseImagesStep(
    private val outer: GoogleSearchModel,
    private val photoIdSet: HashSet<String>,
) {

    /**
     * The first argument is always empty; query, page and type are read from outer at call time,
     * so each pass sees the latest values.
     */
    operator fun invoke() = outer.parseImageHtml(
        "",
        outer.currentQuery,
        outer.currentHtml,
        photoIdSet,
        outer.searchingType,
    )
}
