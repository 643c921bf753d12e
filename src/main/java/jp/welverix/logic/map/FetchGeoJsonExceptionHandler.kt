/*
 * Acts as the coroutine exception handler for the GeoJSON fetch, registered under the key it is
 * given. On failure it logs the message and then resumes the waiting continuation with an empty
 * list, so the caller gets no features rather than the exception.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FetchGeoJsonExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val repository: MapDataRepository,
    private val continuation: Continuation<List<IncidentGeoJSON>>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        L.v("${repository.javaClass.simpleName} fetch:${FacilityGeoJSON::class.java} #fail ${exception.message}")
        // A failed fetch still resumes the caller, with an empty list
        repository.scope.launch(Dispatchers.Main) {
            val list = emptyList<IncidentGeoJSON>()
            Exception(exception.message, exception)
            continuation.resume(list)
        }
    }
}
