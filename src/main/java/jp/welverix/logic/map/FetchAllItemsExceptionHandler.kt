/*
 * Acts as the coroutine exception handler for an incident GeoJSON fetch: when a coroutine in its
 * context fails, it logs the repository class and the error message, then launches on the main
 * dispatcher in the repository's scope to resume the stored continuation.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Passing the CoroutineExceptionHandler key lets coroutines find this element as their exception
 * handler.
 */
class FetchAllItemsExceptionHandler(
    private val repository: MapDataRepository,
    private val continuation: Continuation<List<IncidentGeoJSON>>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        L.e(
            "${repository::class.java.simpleName} fetch:" +
                    "${IncidentGeoJSON::class.java}" +
                    " #fail ${exception.message}"
        )

        // On failure the caller still gets an answer: an empty list.
        repository.scope.launch(Dispatchers.Main) {
            val result = emptyList<IncidentGeoJSON>()
            val wrappedException = Exception(exception.message, exception)

            // The continuation is resumed from the main thread.
            continuation.resume(result)
        }
    }
}
