/*
 * Runs as a suspend lambda on a CoroutineScope, loading GeoJSON features through the repository
 * and handing the list to a waiting continuation. A type switch picks the loader, and the load
 * runs on Dispatchers.IO. The result is cast to a list of incidents and logged with its size. The
 * continuation is then resumed on the main dispatcher, so the suspended caller continues there.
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

internal class FetchGeoJsonBody(
    private val repository: MapDataRepository,
    private val continuation: Continuation<List<IncidentGeoJSON>>
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The loader is picked by the requested GeoJSON type, which is IncidentGeoJSON here
        val type: Class<*> = IncidentGeoJSON::class.java
        val response = when (type) {
            // Each branch swaps to the IO dispatcher only for the load itself.
            IncidentGeoJSON::class.java -> withContext(Dispatchers.IO) {
                loadIncidents(repository)
            }
            FacilityGeoJSON::class.java -> withContext(Dispatchers.IO) {
                loadFacilities(repository)
            }
            UserPostGeoJSON::class.java -> withContext(Dispatchers.IO) {
                loadUserPosts(repository)
            }
            else -> throw NoWhenBranchMatchedException()
        } as List<IncidentGeoJSON>
        // The log names the runtime class of the scope and the count of items returned.
        L.v("${scope.javaClass.simpleName} MapDataRepository fetch:${IncidentGeoJSON::class.java}#onResponse success all    ${response.size}")
        // The suspended caller is resumed on the main thread
        withContext(Dispatchers.Main) {
            continuation.resume(response)
        }
    }
}
