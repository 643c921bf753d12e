/*
 * Maps type strings to entries by exact match, so "PRESET" falls back to UNKNOWN, and all() leaves
 * UNKNOWN out.
 */
package jp.welverix.model.tabs

enum class TabType(val type: String) {
    PRESET("preset"),
    MEDIA("media"),
    CAMPAIGN("campaign"),
    UNKNOWN("unknown")
    ;

    companion object {
        fun all(): List<TabType> {
            return values().filter { it != UNKNOWN }
        }

        fun fromType(type: String): TabType {
            return values().find { it.type == type } ?: UNKNOWN
        }
    }
}
