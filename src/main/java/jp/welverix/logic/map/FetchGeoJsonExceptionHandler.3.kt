/*
 * A coroutine exception handler that receives uncaught exceptions from the fetch, logs the
 * repository's class name, and then passes the error on to the listener through
 * FetchGeoJsonErrorLambda with an empty list.
 */
package jp.welverix.logic.map

import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * fetchGeoJSON 用の CoroutineExceptionHandler。
 */
internal class FetchGeoJsonExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val repository: MapDataRepository,
    internal val listener: (List<Any>, Exception?) -> Unit,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the class name is logged here; the exception itself reaches the listener on the
        // next line.
        L.logError(repository::class.java.simpleName + " fetch:")
        FetchGeoJsonErrorLambda(exception, this).invoke()
    }
}
