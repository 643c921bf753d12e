/*
 * Matches a situation-type string exactly to a category, so a different case such as "train"
 * yields Unknown.
 */
package jp.welverix.model.content

enum class WarningType(private val label: String) {
    Train("Train"), Earthquake("Earthquake"), Evacuation("Evacuation"), Unknown("Unknown");

    companion object {
        fun determineType(type: String) = WarningType.values().find { it.label == type } ?: Unknown
    }
}
