/*
 * Builds the failure path for a map fetch. When a fetch coroutine throws, the handler logs the
 * repository and error message, then resumes the waiting continuation with an empty list. This is
 * the counterpart to the success resume in fetchGeoJson.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 取得に失敗した場合、メインスレッドで空のリストを continuation に返す例外ハンドラ。
 */
fun FetchExceptionHandler(repository: MapDataRepository, continuation: Continuation<List<Any>>): CoroutineExceptionHandler =
    object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) = Unit.also {
            L.d("${repository.javaClass.simpleName} fetch:${FacilityGeoJSON::class.java} #fail ${exception.message}")
            // Resumption is launched on the main dispatcher in the repository's scope, so the
            // caller resumes on the same thread as on success. The empty list means the caller
            // sees a failure as "no items".
            repository.scope.launch(Dispatchers.Main) {
                val items = emptyList<Any>()
                Exception(exception.message, exception)
                continuation.resume(items)
            }
        }
    }
