package jp.welverix.logic.map

import jp.welverix.model.map.IncidentGeoJSON
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import retrofit2.Response

/**
 * 事件の GeoJSON をページごとに並列取得し、本文のあるものだけを返す
 */
suspend inline fun
        CoroutineScope.fetchIncidentBodies(repository: MapDataRepository): List<IncidentGeoJSON> {
    val start = 0
    val end = 8
    val slicingRate = 2

    val allPagesResultDefList = mutableListOf<Deferred<Response<IncidentGeoJSON>>>()
    // i = 0, 2, 4, 6: four parallel requests for ranges (0,1), (2,3), (4,5), (6,7).
    for (i in start until end step slicingRate) {
        allPagesResultDefList.add(async {
            repository.client.fetchIncidents(i, i + 1)
        })
    }
    // Any failed request fails all; responses without a body are dropped.
    return allPagesResultDefList.awaitAll()
        .mapNotNullTo(mutableListOf()) { it.body() }
}
