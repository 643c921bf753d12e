/*
 * Fetches one facility range through the client held by the owning step.
 */
package jp.welverix.logic.map

class FacilityItemFetch(
    private val index: Int,
    private val epic: Int,
    private val parent: FacilitiesBatch
) {
    /**
     * Start 20 with epic 20 sends 20 and 39.
     */
    suspend operator fun invoke() =
        parent.parent.parent.client.fetchFacilities(index, index + epic - 1)
}
