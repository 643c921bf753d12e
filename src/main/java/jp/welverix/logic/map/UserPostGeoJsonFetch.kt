/*
 * Requests a fixed set of user-post pages concurrently, waits for all, and keeps only the non-null
 * bodies, in request order.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun CoroutineScope.fetchUserPostGeoJson(
    client: MapDataFetchService,
): List<UserPostGeoJSON> =
    coroutineScope {
        // Pages of two posts each, requested in parallel
        (0 until 8 step 2)
            .map { offset ->
                async { client.fetchPosts(offset, offset + 1) }
            }.awaitAll()
            .mapNotNull { response -> response.body() }
    }
