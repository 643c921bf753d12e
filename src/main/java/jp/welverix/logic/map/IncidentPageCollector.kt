package jp.welverix.logic.map

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class IncidentPageCollector(private val repository: MapDataRepository) {

    // Requests the incident pages in parallel and keeps the non-empty bodies
    suspend fun collect() = coroutineScope {
        (0 until 8 step 2).map {
            async {
                // Makes four requests over the page pairs (0,1), (2,3), (4,5) and (6,7).
                repository.client.fetchIncidents(it, it + 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }
}
