/*
 * Fetches the incident GeoJSON list by suspending the caller and launching the fetch on the
 * repository's coroutine scope. The continuation goes both to the fetch routine and to the
 * exception handler built for that launch, so either one can deliver the caller's result. Each
 * branch writes a start trace to the log before launching.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import jp.welverix.util.L
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

// Suspends until the launched fetch, or its error handler, resumes the continuation with the list.
internal suspend fun CallIncidentLambda(
    repository: MapDataRepository
): List<IncidentGeoJSON> = suspendCoroutine { cont ->
    when (IncidentGeoJSON::class) {
        IncidentGeoJSON::class -> {
            L.d("[MapTrace] MapDataRepository fetchGeoJSON ${IncidentGeoJSON::class.java} == start ==")
            // The handler is passed as a context element, so an uncaught failure in the launched
            // block is routed to it instead of the scope's default handling.
            repository.scope.launch(fetchIncidentHandler1(CoroutineExceptionHandler, repository, cont)) {
                fetchIncidentGeoJson1(repository, cont)
            }
        }
        FacilityGeoJSON::class -> {
            L.d("[MapTrace] MapDataRepository fetchGeoJSON ${FacilityGeoJSON::class.java} == start ==")
            repository.scope.launch(fetchIncidentHandler2(CoroutineExceptionHandler, repository, cont)) {
                fetchIncidentGeoJson2(repository, cont)
            }
        }
        UserPostGeoJSON::class -> {
            L.d("[MapTrace] MapDataRepository fetchGeoJSON ${UserPostGeoJSON::class.java} == start ==")
            repository.scope.launch(fetchIncidentHandler3(CoroutineExceptionHandler, repository, cont)) {
                fetchIncidentGeoJson3(repository, cont)
            }
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
