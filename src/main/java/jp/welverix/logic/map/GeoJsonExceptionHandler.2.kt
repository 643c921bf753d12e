package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Answers a failed [UserPostGeoJSON] fetch by resuming [continuation] with an empty list on the main thread.
 */
class GeoJsonExceptionHandler(
    private val repository: MapDataRepository,
    private val continuation: Continuation<List<UserPostGeoJSON>>,
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * Called for exceptions not caught by coroutines whose context includes this handler.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Debug log text; nothing is written with it.
        val message = "${repository::class.java.simpleName} fetch:${UserPostGeoJSON::class.java} #fail ${exception.message}"
        // handleException cannot suspend, so a coroutine is launched to call the suspending
        // geoJsonFailureResume on the main dispatcher.
        repository.scope.launch(Dispatchers.Main) {
            geoJsonFailureResume(exception, continuation)
        }
    }
}
