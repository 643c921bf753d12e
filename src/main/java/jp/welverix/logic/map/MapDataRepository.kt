/*
 * Loads map GeoJSON features and statistics from a remote API on a background IO scope and hands
 * the results to callbacks. fetchGeoJSON picks the endpoints from the reified feature type, runs
 * several paged requests at the same time, keeps the non-null bodies and passes them to its
 * callback. fetchAll turns that callback into a suspending call, and fetchAllItems uses it for
 * incident data. fetchStats loads one stats object by id.
 */
package jp.welverix.logic.map

import com.google.gson.GsonBuilder
import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.GeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.MapStats
import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MapDataRepository {

    /**
     * A SupervisorJob means one failed launch cancels neither the scope nor its other coroutines.
     */
    private val job = SupervisorJob()
    internal val scope = CoroutineScope(Dispatchers.IO + job)

    // Custom Gson
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd")
        .create()

    /**
     * The client is built with the gson above, so date fields in responses are parsed with the
     * yyyy-MM-dd pattern.
     */
    internal val client: MapDataFetchService =
        MapApiClient().build("https://api.covid-map.example/", gson, MapDataFetchService::class.java)

    /**
     * APIを複数回呼び出し結果を取得する
     * 失敗時は空のリストを返す
     */
    private suspend inline fun <reified G : GeoJSON<*>> fetchAll(): List<G> = suspendCoroutine { continuation ->
        fetchGeoJSON<G> { list, _ ->
            continuation.resume(list)
        }
    }

    /**
     * 複数回のAPIコールを同時実行して結果を callback へ渡す
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified G : GeoJSON<*>> fetchGeoJSON(crossinline callback: (List<G>, Exception?) -> Unit) {
        L.d("[MapTrace] MapDataRepository fetchGeoJSON ${G::class.java}")

        // On failure the callback still runs, on the main thread, with an empty list and the
        // wrapped cause. This is what lets fetchAll resume with an empty list instead of never
        // resuming.
        val handler = CoroutineExceptionHandler { _, throwable ->
            L.d("${javaClass.simpleName} fetch:${G::class.java} #fail ${throwable.message}")
            scope.launch(Dispatchers.Main) {
                callback(emptyList<GeoJSON<*>>() as List<G>, Exception(throwable.message, throwable))
            }
        }

        scope.launch(handler) {
            val result = when (G::class) {
                // Four concurrent calls cover the ranges 0–1, 2–3, 4–5 and 6–7. Responses whose
                // body is null are dropped.
                IncidentGeoJSON::class -> withContext(scope.coroutineContext) {
                    (0 until 8 step 2).map {
                        async { client.fetchIncidents(it, it + 1) }
                    }
                        .awaitAll()
                        .mapNotNull { it.body() }
                }
                FacilityGeoJSON::class -> withContext(scope.coroutineContext) {
                    // With a step of 20 this sends seven requests: 0–19, 20–39, and so on up to
                    // 120–139.
                    val epic = 20
                    (0 until 140 step epic).map {
                        async { client.fetchFacilities(it, it + epic - 1) }
                    }
                        .awaitAll()
                        .mapNotNull { it.body() }
                }
                UserPostGeoJSON::class -> withContext(scope.coroutineContext) {
                    (0 until 8 step 2).map {
                        async { client.fetchPosts(it, it + 1) }
                    }
                        .awaitAll()
                        .mapNotNull { it.body() }
                }
                else -> emptyList()
            }
            // Unlike the failure path, a successful result is delivered on the IO scope, not on
            // the main thread.
            callback(result as List<G>, null)
        }
    }

    /**
     * Only incident features are fetched. The callback runs in the IO scope and gets an empty list
     * if the fetch fails.
     */
    fun fetchAllItems(callback: suspend (List<GeoJSON<*>>) -> Unit) {
        scope.launch {
            callback(fetchAll<IncidentGeoJSON>())
        }
    }

    fun fetchStats(id: Int, callback: suspend (MapStats) -> Unit) {
        // This handler only logs, so a failure never reaches the callback.
        val handler = CoroutineExceptionHandler { _, throwable ->
            L.d("${javaClass.simpleName} fetchStats #fail ${throwable.message}")
        }
        scope.launch(handler) {
            // A null body means the callback is never called; failures are only logged. The
            // callback sets views, so it runs on the main thread.
            client.fetchStats(id).body()?.let { withContext(Dispatchers.Main) { callback(it) } }
        }
    }
}
