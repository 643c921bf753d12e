/*
 * Catches uncaught exceptions of the coroutine it is installed in and logs the repository's class
 * name. It then launches on the main dispatcher, where fetchAllItemsErrorLambda1 passes the
 * listener an empty list and the failure wrapped in an Exception.
 */
package jp.welverix.logic.map

import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FetchAllItemsExceptionHandler1<T>(
    handler: CoroutineContext.Key<*>,
    private val repository: MapDataRepository,
    val listener: (List<T>, Exception) -> Unit
) : AbstractCoroutineContextElement(handler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception:Throwable) {
        // Only the repository's class name is logged here, not the exception itself.
        L.e("${repository::class.java.simpleName} fetch:")
        // The failure is reported to the listener on the main thread
        CoroutineScope(Dispatchers.Main).launch { fetchAllItemsErrorLambda1(exception, this@FetchAllItemsExceptionHandler1) }
    }
}
