package jp.welverix.logic.map

/**
 * Inclusive end: según 4 with pages 3 requests 4..6.
 */
private suspend fun fetchFacilityPage(ds: MapDataFetchService, según: Int, pages: Int) =
    ds.fetchFacilities(según, según + pages - 1)
