/*
 * Loads facility GeoJSON through seven concurrent page requests, awaits them all and drops null
 * bodies in request order; the two functions differ only in reaching the client via the repository
 * or via fetch.outer.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.fetchFacilities(repository: MapDataRepository): List<FacilityGeoJSON> {
    // Each request covers a range of `epic` entries.
    val epic = 20
    return (0 until 140 step epic).map { offset ->
        async {
            // Offset 20 asks for 20 to 39; offset 120 ends at 139.
            repository.client.fetchFacilities(offset, epic - 1 + offset).body()
        }
    }.awaitAll().filterNotNull()
}

suspend fun CoroutineScope.loadFacilities(
    fetch: GeoJsonFetch,
): List<FacilityGeoJSON> {
    val service = fetch.outer.client
    return (0 until 140 step 20)
        .map { start ->
            async { service.fetchFacilities(start, start + 20 - 1) }
        }
        .awaitAll()
        .mapNotNull { it.body() }
}
