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

// Loads the items of type G in the background, then hands them to the continuation on the main thread.
suspend inline fun <reified G : Any> CoroutineScope.fetchGeoJsonInlined(
    repository: MapDataRepository,
    continuation: Continuation<List<G>>,
    crossinline block: suspend MapDataFetchService.() -> List<G>
) {

    // G is reified, so its class picks the branch; any other type throws.
    val geoJsonItems = (when (G::class.java) {
        // Incidents ignore block and come from the fixed set of paged requests.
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

    // Resumed on Main so the caller continues on the main thread.
    withContext(Dispatchers.Main) {
        continuation.resume(geoJsonItems)
    }
}
