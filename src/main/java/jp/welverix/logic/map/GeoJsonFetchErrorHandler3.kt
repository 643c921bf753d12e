/*
 * Reports a failed user-post GeoJSON fetch to a listener. Installed in a coroutine's context, it
 * logs each uncaught failure and then relaunches on the main dispatcher, where
 * GeoJsonFetchErrorLambda3 hands the listener an empty result.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ユーザー投稿GeoJSONデータ取得処理の、エラーハンドリング
 */
internal class GeoJsonFetchErrorHandler3(
    private val repository: MapDataRepository,
    private val listener: (List<UserPostGeoJSON>, Exception) -> Unit
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null exception message is written into the log line as the text "null".
        L.d(repository.javaClass.simpleName + " fetch:" + UserPostGeoJSON::class.java + " #fail " + exception.message)
        // The listener is called from a separate coroutine on Main, not from the thread that
        // failed.
        repository.scope.launch(Dispatchers.Main) { GeoJsonFetchErrorLambda3(exception, listener) }
    }
}
