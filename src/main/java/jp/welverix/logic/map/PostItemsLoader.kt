/*
 * Fetches user posts as four concurrent range requests and drops null bodies; if any call fails,
 * awaitAll throws and no partial list is returned.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * ユーザー投稿を区間ごとに並列取得して統合します。
 */
class PostItemsLoader(private val client: MapDataFetchService) {
    suspend fun CoroutineScope.load(): List<UserPostGeoJSON> {
        // i steps through 0, 2, 4, 6, giving the ranges 0–1, 2–3, 4–5 and 6–7.
        return (0 until 8 step 2).map { i ->
            async {
                client.fetchPosts(i, i + 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }
}
