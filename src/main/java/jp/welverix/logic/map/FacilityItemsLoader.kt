/*
 * Fetches facilities through concurrent range requests in the caller's scope and keeps the
 * non-null bodies in request order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 施設情報を区間ごとに並列取得して統合します。
 */
class FacilityItemsLoader(private val client: MapDataFetchService) {
    suspend fun CoroutineScope.load(): List<FacilityGeoJSON> {
        // There are seven calls, with i = 0, 20, …, 120, so the inclusive ranges run from 0–19 to
        // 120–139.
        return (0 until 140 step 20).map { i ->
            async {
                client.fetchFacilities(i, i + 20 - 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }
}
