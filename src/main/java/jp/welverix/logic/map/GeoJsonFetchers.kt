/*
 * Loads incident, facility and user-post map data by splitting index ranges into chunks,
 * requesting all chunks concurrently and keeping the non-null response bodies.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.UserPostGeoJSON
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Responses with a null body are dropped.
 */
private suspend fun fetchIncidentGeoJson(client: MapDataFetchService) =
    coroutineScope {
        (0 until 8 step 2).map { offset ->
            async {
                // Four inclusive pairs, (0,1) through (6,7), cover indices 0 to 7.
                client.fetchIncidents(offset, offset + 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }

private suspend fun fetchFacilityGeoJson(client: MapDataFetchService) =
    coroutineScope {
        (0 until 140 step 20).map { offset ->
            async {
                // Seven requests of twenty, from (0,19) to (120,139).
                client.fetchFacilities(offset, offset + 20 - 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }

private suspend fun fetchUserPostGeoJson(client: MapDataFetchService) =
    coroutineScope {
        (0 until 8 step 2).map { offset ->
            async {
                client.fetchPosts(offset, offset + 1)
            }
        }.awaitAll().mapNotNull { it.body() }
    }
