/*
 * Fetches GeoJSON lists of incidents, facilities or user posts on the IO dispatcher and delivers
 * them on the main dispatcher. fetchGeoJsonInlined picks its source from the reified G and resumes
 * a continuation with the list. fetchIncidentBodies runs the paged incident requests in parallel.
 * FetchGeoJsonInlined6 does a user-post fetch through helper objects that receive this instance,
 * then passes the list to FetchGeoJsonStore.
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
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import retrofit2.Response
import kotlin.NoWhenBranchMatchedException
import kotlin.reflect.KClass

// Loads the items of type G in the background, then hands them to the continuation on the main thread.
suspend inline fun <reified G : Any> CoroutineScope.fetchGeoJsonInlined(
    repository: MapDataRepository,
    continuation: Continuation<List<G>>,
    crossinline block: suspend MapDataFetchService.() -> List<G>
) {

    // The runtime class of G chooses the source. Incidents come from fetchAllIncidents and ignore
    // block, facilities and user posts run block on the repository client, and any other G throws
    // before the continuation is resumed.
    val geoJsonItems = (when (G::class.java) {
        IncidentGeoJSON::class.java -> withContext(Dispatchers.IO) { fetchAllIncidents(repository.client) }
        FacilityGeoJSON::class.java -> withContext(Dispatchers.IO) { repository.client.block() }
        UserPostGeoJSON::class.java -> withContext(Dispatchers.IO) { repository.client.block() }
        else -> throw NoWhenBranchMatchedException()
    } as List<G>).also {
        L.v(
            "${javaClass.simpleName} MapDataRepository fetch:${G::class.java}" +
            "#onResponse success all    ${it.size}"
        )
    }

    // The list is only delivered on the main thread after all of the IO work has finished.
    withContext(Dispatchers.Main) {
        continuation.resume(geoJsonItems)
    }
}

/**
 * 事件の GeoJSON をページごとに並列取得し、本文のあるものだけを返す
 */
suspend inline fun
        /**
         * With start 0, end 8 and step 2, i takes 0, 2, 4 and 6, so four requests cover the pairs
         * (0,1), (2,3), (4,5) and (6,7). awaitAll rethrows the first failure, and responses with a
         * null body are dropped.
         */
        CoroutineScope.fetchIncidentBodies(repository: MapDataRepository): List<IncidentGeoJSON> {
    val start = 0
    val end = 8
    val slicingRate = 2

    val allPagesResultDefList = mutableListOf<Deferred<Response<IncidentGeoJSON>>>()
    for (i in start until end step slicingRate) {
        allPagesResultDefList.add(async {
            repository.client.fetchIncidents(i, i + 1)
        })
    }
    return allPagesResultDefList.awaitAll()
        .mapNotNullTo(mutableListOf()) { it.body() }
}

class FetchGeoJsonInlined6 internal constructor(
    private val repository: MapDataRepository,
    private val continuationInlined: Continuation<Unit>
) {
    /**
     * This must be assigned before fetch runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scope: CoroutineScope

    suspend fun fetch() {
        val coroutineScope = scope
        // type is fixed to UserPostGeoJSON, so the when always takes the FetchGeoJsonUserPost
        // branch, which matches the cast to List<UserPostGeoJSON>.
        val type: KClass<*> = UserPostGeoJSON::class
        val list = when (type) {
            IncidentGeoJSON::class -> withContext(Dispatchers.IO) {
                FetchGeoJsonIncident(this@FetchGeoJsonInlined6).invoke()
            }
            FacilityGeoJSON::class -> withContext(Dispatchers.IO) {
                FetchGeoJsonFacility(this@FetchGeoJsonInlined6).invoke()
            }
            UserPostGeoJSON::class -> withContext(Dispatchers.IO) {
                FetchGeoJsonUserPost(this@FetchGeoJsonInlined6).invoke()
            }
            else -> throw NoWhenBranchMatchedException()
        } as List<UserPostGeoJSON>
        // Success message; it is built but not written anywhere
        StringBuilder()
            .append(coroutineScope.javaClass.simpleName)
            .append(" MapDataRepository fetch:")
            .append(UserPostGeoJSON::class.java.simpleName)
            .append("#onResponse success all    ")
            .append(list.size)
        withContext(Dispatchers.Main) {
            FetchGeoJsonStore(this@FetchGeoJsonInlined6, list).invoke()
        }
    }

}
