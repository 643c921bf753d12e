package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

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
