/*
 * Gathers GeoJSON items from the repository's client and delivers the combined list to a
 * continuation the caller passes in. fetchGeoJson picks a loader by comparing class objects and
 * runs it on the IO dispatcher. Each loader starts one async request per page range in the given
 * scope. It then waits for all of them and keeps only the responses that have a non-null body.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

// Loads the items of the requested GeoJSON type on the IO dispatcher and hands them to the continuation on the main thread.
internal suspend fun MapDataRepository.fetchGeoJson(
    scope: CoroutineScope,
    continuation: Continuation<List<UserPostGeoJSON>>
) {
    // The cast below is unchecked because list element types are erased at runtime.
    @Suppress("UNCHECKED_CAST")
    val items = when (UserPostGeoJSON::class.java) {
        IncidentGeoJSON::class.java -> withContext(Dispatchers.IO) {
            fetchIncidentPosts()
        }

        FacilityGeoJSON::class.java -> withContext(Dispatchers.IO) {
            fetchFacilityPosts(this)
        }

        // Here this is the scope of the withContext block, so its async children finish before
        // withContext returns.
        UserPostGeoJSON::class.java -> withContext(Dispatchers.IO) {
            fetchUserPosts(this)
        }

        else -> throw NoWhenBranchMatchedException()
    } as List<UserPostGeoJSON>
    val msg = "$scope MapDataRepository fetch:${UserPostGeoJSON::class.java}#onResponse success all    ${items.size}"
    withContext(Dispatchers.Main) {
        continuation.resume(items)
    }
}

private suspend fun MapDataRepository.fetchFacilityPosts(scope: CoroutineScope): List<FacilityGeoJSON> {
    // Pages start at 0, 20, …, 120, which gives seven requests, for example 40 to 60.
    val step = 20
    val itemList = (0 until 140 step step).map { page ->
        scope.async {
            client.fetchFacilityItem(page, page + step)
        }
    }.awaitAll()
        .mapNotNull { it.body() }
    return itemList
}

private suspend fun MapDataRepository.fetchUserPosts(scope: CoroutineScope): List<UserPostGeoJSON> {
    // Pages start at 0, 2, 4 and 6, which gives four requests, for example 2 to 3.
    return (0 until 8 step 2).map { page ->
        scope.async {
            client.fetchPosts(page, page + 1)
        }
    }.awaitAll()
        .mapNotNull { it.body() }
}
