/*
 * Handles a failed fetch whose result goes back through a suspended continuation rather than a
 * listener. Installed in a coroutine's context, it logs each failure under the incident type. It
 * then relaunches on the main dispatcher, where UserPostFetchErrorLambda resumes the continuation.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class UserPostFetchErrorHandler(
    private val repository: MapDataRepository,
    private val continuation: Continuation<List<IncidentGeoJSON>>
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        L.d(repository.javaClass.simpleName + " fetch:" + IncidentGeoJSON::class.java + " #fail " + exception.message)
        // Continuation.resume throws IllegalStateException if the continuation has already been
        // resumed.
        repository.scope.launch(Dispatchers.Main) { UserPostFetchErrorLambda(exception, continuation) }
    }
}
