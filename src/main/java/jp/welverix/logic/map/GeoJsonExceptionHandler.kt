/*
 * A coroutine exception handler that turns an uncaught fetch failure into an empty result: the
 * suspended caller's continuation gets an empty list on the main dispatcher instead of the error.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 捕捉されなかった例外を処理し、呼び出し元の継続に空リストを返すエラーハンドラ。
 * flow: 例外をキャッチ -> メインスレッドで呼び出し元のコルーチンに空リストを返却。
 */
class GeoJsonExceptionHandler(
    private val repository: MapDataRepository,
    private val continuation: Continuation<List<Any>>
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Called for an exception not otherwise handled in a coroutine whose context includes this
     * element.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val message = "${repository.javaClass.simpleName} fetch:${FacilityGeoJSON::class.java} #fail ${exception.message}"
        // エラー時に空リストにして処理を継続
        repository.scope.launch(Dispatchers.Main) {
            Exception(exception.message, exception)
            // A continuation may be resumed only once, so a second exception reaching the same
            // handler would make this resume throw IllegalStateException.
            continuation.resume(emptyList())
        }
    }
}
