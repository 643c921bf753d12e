/*
 * Maps asset type strings to enum values, where fromType needs an exact, case-sensitive match.
 */
package jp.welverix.ads.domain

enum class AssetType(val type: String) {
    LINK("link"),
    IMAGE("image"),
    TEXT("text"),
    UNKNOWN("unknown");

    companion object {
        fun fromType(type: String): AssetType {
            // Any string that does not match, such as "Image", falls back to UNKNOWN.
            return AssetType.values().find { it.type == type } ?: AssetType.UNKNOWN
        }
    }
}
