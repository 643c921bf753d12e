/*
 * Fetches facility pages concurrently in the given scope, waits for all of them and drops any null
 * response body.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun MapDataRepository.fetchFacilityPages(scope: CoroutineScope): List<FacilityGeoJSON> {
        // Offsets 0, 20, …, 120, so seven requests of 20 each.
        val batches = 0..139 step 20
        return batches.map { batch ->
                scope.async {
                        fetchFacilityPage(start = batch, limit = 20)
                }
        }.awaitAll().mapNotNull { it.body() }
}
