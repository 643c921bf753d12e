package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Turns a failed fetch into an empty result: the waiting continuation gets an empty list, never
 * the exception.
 */
class FetchGeoJsonExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val repositoryRef: MapDataRepository,
    private val continuationRef: Continuation<List<IncidentGeoJSON>>,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Message is built but not logged.
        val message = repositoryRef.javaClass.simpleName + " fetch:" + FacilityGeoJSON::class.java.toString() + " #fail " + exception.message
        // Resumption is launched in the repository's scope on Main, so the caller continues on the
        // main thread.
        repositoryRef.scope.launch(Dispatchers.Main) {
            // The wrapped exception is created but not thrown; the caller receives an empty list.
            Exception(
                exception.message, exception,
            )
            // A continuation resumes once; a second call through this handler would throw
            // IllegalStateException.
            continuationRef.resume(emptyList())
        }
    }
}
