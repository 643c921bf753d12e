/*
 * Lists the three grid sizes a cell can take and maps a label string back to its size.
 */
package jp.welverix.model.content

enum class Grid constructor(private val label: String) {
    Single("Single"),
    Double("Double"),
    Triple("Triple");

    companion object {
        fun determineType(type: String): Grid {
            // Matching is exact and case-sensitive, so "double" or an empty string falls back to
            // Single.
            return values().find { it.label == type } ?: Single
        }
    }
}
