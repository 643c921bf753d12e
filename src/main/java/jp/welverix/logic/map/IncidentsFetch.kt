/*
 * Loads incident GeoJSON through four concurrent requests at offsets 0, 2, 4 and 6, each asking
 * for two indices such as 6 and 7; it awaits them all and drops null bodies in request order, with
 * both functions differing only in client path.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.fetchIncidents(repository: MapDataRepository): List<IncidentGeoJSON> {
    return (0 until 8 step 2).map { offset ->
        async {
            repository.client.fetchIncidents(offset, offset + 1).body()
        }
    }.awaitAll().filterNotNull()
}

suspend fun CoroutineScope.loadIncidents(
    fetch: GeoJsonFetch,
): List<IncidentGeoJSON> {
    val service = fetch.outer.client
    return (0 until 8 step 2)
        .map { start ->
            async { service.fetchIncidents(start, start + 1) }
        }
        .awaitAll()
        .mapNotNull { it.body() }
}
