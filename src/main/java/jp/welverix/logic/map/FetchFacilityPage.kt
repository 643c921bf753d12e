package jp.welverix.logic.map

// Requests the facilities from j up to the end of a block of i entries.
suspend fun fetchFacilityPage(client: MapDataFetchService, i: Int, j: Int) = client.fetchFacilities(j, i + j - 1)
