/*
 * Requests one incident page that spans two indices.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import retrofit2.Response

internal suspend fun fetchIncidentPage(client: MapDataFetchService, index: Int): Response<IncidentGeoJSON> {
    // Index 4 asks for 4 to 5.
    return client.fetchIncidents(index, index + 1)
}
