/*
 * Requests incidents for one start index through the owning step's client.
 */
package jp.welverix.logic.map

class IncidentItemFetch(private val index: Int, private val parent: IncidentsBatch) {
    /**
     * Start 4 sends the pair 4 and 5.
     */
    suspend operator fun invoke() = parent.parent.parent.client.fetchIncidents(index, index + 1)
}
