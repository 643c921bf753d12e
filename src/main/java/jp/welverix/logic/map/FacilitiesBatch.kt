/*
 * Builds seven FacilityItemFetch calls with a page size of 20 and runs them concurrently. It
 * returns the non-null bodies in start-index order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/* --- 施設情報の並列取得 --- */
class FacilitiesBatch(val parent: FetchGeoJsonStep) {
    /**
     * If any call throws, coroutineScope cancels the rest and rethrows to the caller.
     */
    suspend fun run(): List<FacilityGeoJSON> = coroutineScope {
        // 開始位置 0〜120 を20件刻みで並列に取得し、本文のあるものだけを残す
        (0 until 140 step 20).map { async { FacilityItemFetch(it, 20, this@FacilitiesBatch).invoke() } }
            .awaitAll().mapNotNull { it.body() }
    }
}
