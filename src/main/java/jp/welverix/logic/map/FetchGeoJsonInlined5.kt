/*
 * Builds the handler that fetchGeoJSON installs, so a failed fetch is logged and becomes an empty
 * list instead of an exception reaching the suspended caller.
 */
package jp.welverix.logic.map

import jp.welverix.util.L
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 取得失敗時はログを出し、メインスレッドで空リストを返す
 */
internal inline fun <reified G : Any> MapDataRepository.geoJSONExceptionHandler(
    continuation: Continuation<List<G>>
): CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, throwable ->
        L.d("${javaClass.simpleName} fetch:${G::class.java} #fail ${throwable.message}")
        // Resumes on Main, as the success path does, so both outcomes reach the caller on the same
        // thread.
        scope.launch(Dispatchers.Main) {
            val items = emptyList<G>()
            Exception(throwable.message, throwable)
            continuation.resume(items)
        }
    }
