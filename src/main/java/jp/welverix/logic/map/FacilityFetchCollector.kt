/*
 * Fetches facility GeoJSON pages concurrently through the owning step's client and keeps only the
 * responses that carry a body.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 施設のGeoJSONを20件ずつの範囲で並列取得し、本文のあるものだけを集める。
 */
class FacilityFetchCollector internal constructor(private val owner: GeoJsonFetchStep) {
    /**
     * Starts 0, 20, …, 120 give seven concurrent requests with bounds (0, 19) through (120, 139);
     * awaitAll rethrows the first failure, and otherwise null bodies are dropped with request
     * order kept.
     */
    suspend fun collect(scope: CoroutineScope): List<FacilityGeoJSON> =
        (0 until 140 step 20).map { start ->
            // 並列コルーチン実行のため非同期起動
            scope.async {
                // API経由で地理データを取得
                owner.owner.client.fetchFacilities(start, start + 20 - 1)
            }
        }.awaitAll().mapNotNull { it.body() }
}
