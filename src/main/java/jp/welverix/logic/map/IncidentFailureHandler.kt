package jp.welverix.logic.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// A failed fetch resumes the waiting caller with an empty list on the main thread.
internal class IncidentFailureHandler(
    private val continuation: Continuation<List<Nothing>>,
    private val repository: MapDataRepository
) : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    /**
     * Continuation is contravariant, so any list continuation fits here. The empty-list resume
     * runs in a new coroutine on the Main dispatcher.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        repository.scope.launch(Dispatchers.Main) {
            incidentFailureResult(continuation)
        }
    }
}
