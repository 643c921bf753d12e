package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import retrofit2.Response

/**
 * Requests the facilities from [index] to [index] + [epic] - 1.
 */
suspend fun facilityFetchOne(index: Int, epic: Int, repository: MapDataRepository): Response<FacilityGeoJSON> {
    // Inclusive end: index 10 with epic 5 asks for 10 to 14, and epic 1 asks for index alone.
    return repository.client.fetchFacilities(index, index - 1 + epic)
}
