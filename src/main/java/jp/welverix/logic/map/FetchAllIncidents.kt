package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Requests the incident pages in pairs, all at once, and keeps the bodies that came back.
suspend fun fetchAllIncidents(client: MapDataFetchService): List<IncidentGeoJSON> = coroutineScope {
    (0 until 8 step 2).map { i ->
        async { client.fetchIncidents(i, i + 1) }
    }.awaitAll().mapNotNull { it.body() }
}
