/*
 * Fetches incident GeoJSON in small ranges concurrently through the owning step's client, keeping
 * only responses that carry a body.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * インシデントのGeoJSONを範囲ごとに並列取得し、本文のあるものだけを集める。
 */
class IncidentFetchCollector internal constructor(private val owner: GeoJsonFetchStep) {
    /**
     * Starts 0, 2, 4 and 6 give four concurrent requests with bounds (0, 1) through (6, 7); any
     * failed request fails the whole collect through awaitAll.
     */
    suspend fun collect(scope: CoroutineScope): List<IncidentGeoJSON> =
        (0 until 8 step 2).map { start ->
            // 並列コルーチン実行のため非同期起動
            scope.async {
                // API経由で地理データを取得
                owner.owner.client.fetchIncidents(start, start + 1)
            }
        }.awaitAll().mapNotNull { it.body() }
}
