/*
 * Suspends the caller until the repository's scope has fetched the facility pages, then resumes it
 * with that list.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * The compared class is fixed as FacilityGeoJSON, so only the FacilityGeoJSON branch is taken.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun MapDataRepository.callFacility(): List<FacilityGeoJSON> = suspendCoroutine { continuation ->
    when (FacilityGeoJSON::class.java as Class<*>) {
        IncidentGeoJSON::class.java -> {
            scope.launch(IncidentFailureHandler(continuation, this@callFacility)) {
                continuation.resume(fetchAllIncidents(client) as List<FacilityGeoJSON>)
            }
        }
        FacilityGeoJSON::class.java -> {
            // If the fetch throws, the handler resumes the continuation with an empty list on the
            // main dispatcher.
            scope.launch(IncidentFailureHandler(continuation, this@callFacility)) {
                continuation.resume(fetchAllFacilities(client))
            }
        }
        UserPostGeoJSON::class.java -> {
            scope.launch(IncidentFailureHandler(continuation, this@callFacility)) {
                continuation.resume(fetchAllIncidents(client) as List<FacilityGeoJSON>)
            }
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
