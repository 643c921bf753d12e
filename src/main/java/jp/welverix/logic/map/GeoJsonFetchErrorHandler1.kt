/*
 * Reports a failed incident GeoJSON fetch to a listener. As a context element keyed by
 * CoroutineExceptionHandler, it receives uncaught failures of the coroutine it is installed in. It
 * logs each one, then starts a new coroutine so that GeoJsonFetchErrorLambda1 calls the listener
 * on the main dispatcher.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GeoJsonFetchErrorHandler1(
    private val repository: MapDataRepository,
    private val listener: (List<IncidentGeoJSON>, Exception) -> Unit
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        L.d(repository.javaClass.simpleName + " fetch:" + IncidentGeoJSON::class.java + " #fail " + exception.message)
        // A new coroutine is needed because handleException cannot suspend, and launching on Main
        // puts the listener on that thread.
        repository.scope.launch(Dispatchers.Main) { GeoJsonFetchErrorLambda1(exception, listener) }
    }
}
