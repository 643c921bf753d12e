/*
 * Kinds of mute action. fromType returns UNKNOWN for any string that is not exactly "mute" or
 * "exclude".
 */
package jp.welverix.ads.domain

enum class MuteMeasure(val measureAsString: String) {
    MUTE("mute"),
    EXCLUDE("exclude"),
    UNKNOWN("unknown");

    companion object {
        fun fromType(measureAsString: String): MuteMeasure {
            return MuteMeasure.values().find {
                it.measureAsString == measureAsString
            } ?: MuteMeasure.UNKNOWN
        }
    }
}
