package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.loadFacilities(
    fetch: GeoJsonFetch,
): List<FacilityGeoJSON> {
    val service = fetch.outer.client
    // Seven parallel requests over inclusive ranges 0–19 through 120–139; results keep request
    // order, and null bodies are dropped.
    return (0 until 140 step 20)
        .map { start ->
            async { service.fetchFacilities(start, start + 20 - 1) }
        }
        .awaitAll()
        .mapNotNull { it.body() }
}
