/*
 * Fetches all facility pages concurrently and keeps only the non-null response bodies.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Seven requests start at 0, 20, …, 120 and each asks for 20 items.
 */
internal suspend fun fetchAllFacilities(client: MapDataFetchService): List<FacilityGeoJSON> = coroutineScope {
    (0 until 140 step 20)
        .map { index -> async { fetchFacilityPage(client, index, 20) } }
        .awaitAll()
        .mapNotNull { it.body() }
}
