/*
 * Requests a fixed set of facility pages concurrently, waits for every one, and returns the
 * non-null response bodies in page order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun CoroutineScope.fetchFacilityGeoJson(
    client: MapDataFetchService,
): List<FacilityGeoJSON> =
    coroutineScope {
        // Pages of 20 facilities each, requested in parallel
        val epic = 20
        (0 until 140 step epic)
            .map { offset ->
                async { client.fetchFacilities(offset, epic - 1 + offset) }
            }.awaitAll()
            .mapNotNull { response -> response.body() }
    }
