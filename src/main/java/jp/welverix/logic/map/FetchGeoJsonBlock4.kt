/*
 * Starts every incident request at once in the caller's scope and waits for all of them, so one
 * failing request makes the whole call throw; the non-null bodies are returned in request order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// --- Paging keys 0, 2, 4, 6, one request per key (4 concurrent) ---
private suspend fun CoroutineScope.fetchGeoJsonBlock4(client: MapDataFetchService): List<IncidentGeoJSON> =
    (0 until 8 step 2).map { offset ->
        async {
            // The second argument is always the key plus one, so key 4 sends the pair 4 and 5.
            client.fetchIncidents(offset, offset + 1)
        }
    }.awaitAll().mapNotNull { it.body() }
