package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.utils.isNull
import com.galvalio.imagesearch.utils.yes

/**
 * A null error means scrolling ended normally; any throwable maps to ERROR.
 */
internal suspend inline fun GoogleSearchModel.emitScrollResult(
    errorState: Throwable?,
) {
    when {
        errorState.isNull().yes() -> {
            searchState.emit(PhotoStates.SUCCESS(arrayListOf(), currentQuery, 0))

        }

        else -> {
            searchState.emit(PhotoStates.ERROR)

        }
    }

}
