package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the GeoJSON for the requested type off the main thread, then hands it over on the main thread.
private suspend fun CoroutineScope.fetchGeoJsonInlined2(repo: MapDataRepository) {
    // The subject is fixed to IncidentGeoJSON::class, so only the incident loader runs.
    val responses = when (IncidentGeoJSON::class) {
        // Loading runs on the IO dispatcher so blocking repository reads stay off the caller's
        // thread.
        IncidentGeoJSON::class -> withContext(Dispatchers.IO) { loadIncidentGeoJson(repo) }
        FacilityGeoJSON::class -> withContext(Dispatchers.IO) { loadFacilityGeoJson(repo) }
        UserPostGeoJSON::class -> withContext(Dispatchers.IO) { loadUserPostGeoJson(repo) }
        else -> throw NoWhenBranchMatchedException()
    } as List<IncidentGeoJSON>
    // Message is built but not logged.
    val message = javaClass.simpleName + " MapDataRepository fetch:" + IncidentGeoJSON::class.java.toString() + "#onResponse success all    " + responses.size
    // Results are handed over on Main only after loading completes.
    withContext(Dispatchers.Main) { publishFetchedItems(repo, responses) }
}
