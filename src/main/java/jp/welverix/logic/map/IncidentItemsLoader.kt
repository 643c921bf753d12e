/*
 * Fetches incidents as four concurrent range requests in the caller's scope and returns the
 * non-null bodies in request order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * インシデント情報を区間ごとに並列取得して統合します。
 */
class IncidentItemsLoader(private val client: MapDataFetchService) {
    suspend fun CoroutineScope.load(): List<IncidentGeoJSON> {
        // With i = 0, 2, 4, 6, the inclusive ranges are 0–1 through 6–7.
        return (0 until 8 step 2).map { i ->
            async {
                client.fetchIncidents(i, i + 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }
}
