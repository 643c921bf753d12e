/*
 * Builds one facility page request covering epic entries starting at index.
 */
package jp.welverix.logic.map

internal class FacilityPageRequest(
    private val repository: MapDataRepository,
    private val index: Int,
    private val epic: Int
) {
    /**
     * The upper bound is index + epic - 1, so index 4 with epic 3 requests 4 through 6.
     */
    suspend fun fetch() = repository.client.fetchFacilities(index, index + (epic - 1))
}
