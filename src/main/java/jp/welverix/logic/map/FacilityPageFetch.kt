/*
 * Requests one facility page from the client.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import retrofit2.Response

internal suspend fun fetchFacilityPage(client: MapDataFetchService, index: Int, epic: Int): Response<FacilityGeoJSON> {
    // The end is index + epic - 1, so index 20 with epic 20 asks for 20 to 39.
    return client.fetchFacilities(index, index + epic - 1)
}
