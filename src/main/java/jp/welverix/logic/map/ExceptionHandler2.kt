package jp.welverix.logic.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The caller picks the context key; listener stays public so ErrorListenerCall2 can report an
 * empty list and an error through it.
 */
internal class ExceptionHandler2<T : Any>(
    key: CoroutineContext.Key<*>,
    private val repository: MapDataRepository,
    val listener: (List<T>, Exception) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        StringBuilder().append(repository.javaClass.simpleName).append(" fetch:")
        // The element type's name would come next, but it is not available here
        throw NullPointerException()
    }
}
