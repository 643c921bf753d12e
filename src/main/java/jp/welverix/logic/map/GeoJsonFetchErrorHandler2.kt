/*
 * Reports a failed facility GeoJSON fetch to a listener. Installed in a coroutine's context, it
 * logs each uncaught failure and then relaunches on the main dispatcher, where
 * GeoJsonFetchErrorLambda2 hands the listener an empty result.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 施設GeoJSONデータ取得処理の、エラーハンドリング
 */
internal class GeoJsonFetchErrorHandler2(
    private val repository: MapDataRepository,
    private val listener: (List<FacilityGeoJSON>, Exception) -> Unit
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null exception message is written into the log line as the text "null".
        L.d(repository.javaClass.simpleName + " fetch:" + FacilityGeoJSON::class.java + " #fail " + exception.message)
        // The listener is called from a separate coroutine on Main, not from the thread that
        // failed.
        repository.scope.launch(Dispatchers.Main) { GeoJsonFetchErrorLambda2(exception, listener) }
    }
}
