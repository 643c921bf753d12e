/*
 * Builds four IncidentItemFetch calls and runs them concurrently. It waits for all of them and
 * returns the non-null bodies in start-index order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/* --- 事故情報の並列取得 --- */
class IncidentsBatch(val parent: FetchGeoJsonStep) {
    /**
     * If any request throws, coroutineScope cancels the others and the exception reaches the
     * caller.
     */
    suspend fun run(): List<IncidentGeoJSON> = coroutineScope {
        // 開始位置 0, 2, 4, 6 から1件ずつ並列に取得し、本文のあるものだけを残す
        (0 until 8 step 2).map { async { IncidentItemFetch(it, this@IncidentsBatch).invoke() } }
            .awaitAll().mapNotNull { it.body() }
    }
}
