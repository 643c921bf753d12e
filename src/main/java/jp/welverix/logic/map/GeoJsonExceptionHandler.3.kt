package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Turns a failed fetch into an empty result for the suspended caller, so a failure looks the same
 * as having no data.
 */
class GeoJsonExceptionHandler :
    kotlinx.coroutines.CoroutineExceptionHandler,
    kotlin.coroutines.AbstractCoroutineContextElement {
    val continuation: Continuation<List<Any>>

    constructor(
        key: CoroutineContext.Key<*>,
        repository: MapDataRepository,
        continuation: Continuation<List<Any>>
    ) : super(key) {
        this.repository = repository
        this.continuation = continuation
    }
    val repository: MapDataRepository

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The failure message is built but not emitted.
        val message =
            "${repository.javaClass.simpleName} fetch:${UserPostGeoJSON::class.java} #fail ${exception.message}"
        repository.scope.launch(Dispatchers.Main) {
            // Created but not thrown; the waiting caller gets an empty list instead.
            Exception(
                exception.message,
                exception
            )
            // Resumed on the main dispatcher, so the caller continues there no matter where the
            // failure was raised.
            continuation.resume(emptyList())
        }
    }
}
