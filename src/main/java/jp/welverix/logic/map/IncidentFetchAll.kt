package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope

/**
 * Starts four concurrent fetches at 0, 2, 4 and 6. Null bodies are dropped, and one throwing
 * cancels the rest.
 */
internal suspend fun fetchAllIncidents(client: MapDataFetchService): List<IncidentGeoJSON> = coroutineScope {
    (0 until 8 step 2)
        .map { index -> async { fetchIncidentPage(client, index) } }
        .awaitAll()
        .mapNotNull { it.body() }
}

/**
 * Requests the incident pages in parallel and keeps every non-null response body.
 */
suspend fun incidentFetchAll(
    scope: CoroutineScope,
    repository: MapDataRepository,
): List<IncidentGeoJSON?> {
    // Pages start at 0, 2, 4 and 6; each request covers its start and the next index.
    var geoJsonListShape: List<IncidentGeoJSON?> = listOf<IncidentGeoJSON?>()
    (0 until 8 step 2).map {
        // All four requests start at once; awaitAll fails as soon as any one of them fails.
        scope.async {
            repository.client.fetchIncidents(it, it + 1)
        }
    }.awaitAll().mapNotNull { it.body() }.let {
        // Null bodies are dropped, so the list may hold fewer than four entries but never a null.
        geoJsonListShape = it
    }
    return geoJsonListShape
}
