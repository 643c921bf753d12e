package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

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
