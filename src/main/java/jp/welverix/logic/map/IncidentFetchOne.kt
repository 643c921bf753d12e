package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import retrofit2.Response

/**
 * Requests the incidents from [index] to [index] + 1.
 */
suspend fun incidentFetchOne(index: Int, repository: MapDataRepository): Response<IncidentGeoJSON> {
    // Two indices per request: index 3 asks for 3 to 4.
    return repository.client.fetchIncidents(index, index + 1)
}
