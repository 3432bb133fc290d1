package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.utils.isNull
import com.galvalio.imagesearch.utils.yes
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.launch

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

/**
 * Reports the end of the scroll job started by scrollWeb(), unless another search (or a cancel)
 * has replaced its session since.
 */
internal fun scrollWebCompletion(model: GoogleSearchModel): CompletionHandler {
    val session = model.sessionKey
    return { errorState ->
        if (model.sessionKey == session) {
            model.launch { model.emitScrollResult(errorState) }
        }
    }
}
