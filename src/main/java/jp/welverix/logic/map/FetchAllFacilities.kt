/*
 * Loads every facility page concurrently on the IO dispatcher, keeps each non-null response body,
 * logs how many came back, then hands the list to the caller's continuation on the main thread.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * 施設データの全件取得
 *
 * 取得結果はメインスレッドで [continuation] に渡す。
 */
suspend fun CoroutineScope.fetchAllFacilities(
    repo: MapDataRepository,
    continuation: Continuation<List<FacilityGeoJSON>>
) {
    // Offsets 0, 20, … 120 make seven pages of 20; awaitAll keeps request order, and pages without
    // a body are dropped rather than failing the whole list.
    val list = withContext(Dispatchers.IO) {
        (0 until 140 step 20)
            .map { async { loadFacilityPage(repo, it, 20) } }
            .awaitAll()
            .mapNotNull { it.body() }
    }
    L.d("${javaClass.simpleName} MapDataRepository fetch:${FacilityGeoJSON::class.java.simpleName}#onResponse success all    ${list.size}")
    withContext(Dispatchers.Main) {
        continuation.resume(list)
    }
}
