/*
 * Fetches four user-post pages concurrently in the caller's scope and drops null bodies.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun MapDataRepository.fetchUserPostPages(scope: CoroutineScope): List<UserPostGeoJSON> {
    // Offsets 0, 2, 4 and 6, and each page also sends offset + 1, so together they cover 0 to 7.
    val batches = 0..7 step 2

    return batches.map { batch ->
        scope.async {
            fetchUserPostPage(batch)
        }
    }.awaitAll().mapNotNull { it.body() }
}
