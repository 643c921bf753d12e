package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Fetches the [FacilityGeoJSON] items on the IO dispatcher and hands the list
 * to [continuation] on the main thread.
 */
suspend fun geoJsonFetchInlined4(
    scope: CoroutineScope,
    repository: MapDataRepository,
    continuation: Continuation<List<FacilityGeoJSON>>,
) {
    // The subject is the constant FacilityGeoJSON::class, so the first branch is the one taken,
    // and the cast to List<FacilityGeoJSON> is unchecked.
    val geoJsonListShape = when (FacilityGeoJSON::class) {
        // The fetch runs on the IO dispatcher while this coroutine suspends until it returns.
        FacilityGeoJSON::class -> withContext(Dispatchers.IO) { fetchFacilitiesInlined(this, repository) }
        IncidentGeoJSON::class -> withContext(Dispatchers.IO) { fetchIncidentsInlined(this, repository) }
        UserPostGeoJSON::class -> withContext(Dispatchers.IO) { fetchUserPostsInlined(this, repository) }
        else -> throw NoWhenBranchMatchedException()
    } as List<FacilityGeoJSON>

    // Debug log text; nothing is written with it.
    val message = "${scope::class.java.simpleName} MapDataRepository fetch:" + FacilityGeoJSON::class.java +
            "#onResponse success all    " + geoJsonListShape.size
    // The list is handed on from inside a Main-dispatcher context.
    withContext(Dispatchers.Main) {
        continuation.resume(geoJsonListShape)
    }
}
