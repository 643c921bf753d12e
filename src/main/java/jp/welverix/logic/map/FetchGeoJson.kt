/*
 * Fetches map features for one category on the IO dispatcher and then resumes a continuation with
 * them on the main dispatcher. An exception thrown during the fetch skips the resume, leaving a
 * handler such as FetchExceptionHandler to resume it instead.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

// 収集(data collection)

/**
 * カテゴリー毎に取得し、結果をメインスレッドで continuation に返す関数。
 */
suspend fun CoroutineScope.fetchGeoJson(repository: MapDataRepository, continuation: Continuation<List<Any>>) {
    val items: List<Any> = when (IncidentGeoJSON::class) {
        IncidentGeoJSON::class -> withContext(Dispatchers.IO) {
            repository.client.fetchIncidents(0, 1).getFeatures()
        }
        FacilityGeoJSON::class -> withContext(Dispatchers.IO) {
            repository.fetchFacilities()
        }
        UserPostGeoJSON::class -> withContext(Dispatchers.IO) {
            // 0, 2, 4, 6 から始まる2件ずつを並列に取得する
            (0 until 8 step 2)
                .map {
                    // Each async call starts in the IO context, so all four requests run
                    // concurrently. For example, it = 4 requests posts 4 to 5, and awaitAll
                    // rethrows the first failure among them.
                    async { repository.client.fetchPosts(it, it + 1) }
                }.awaitAll()
                .mapNotNull { it.body() }
        }
        else -> throw NoWhenBranchMatchedException()
    }.also {
        L.d("${javaClass.simpleName} MapDataRepository fetch:${IncidentGeoJSON::class.java}#onResponse success all    ${it.size}")
    }
    // Switching to Main here means the caller of the continuation always resumes on the main
    // thread, whichever branch produced the items.
    withContext(Dispatchers.Main) {
        continuation.resume(items)
    }
}
