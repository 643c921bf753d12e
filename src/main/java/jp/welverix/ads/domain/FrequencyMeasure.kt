/*
 * Names what a frequency cap counts. fromType matches the exact string and returns UNKNOWN for any
 * other string, such as "Click".
 */
package jp.welverix.ads.domain

enum class FrequencyMeasure(val measureAsString: String) {
    IMPRESSION("impression"),
    CLICK("click"),
    UNKNOWN("unknown");

    companion object {
        fun fromType(measureAsString: String): FrequencyMeasure {
            return FrequencyMeasure.values().find {
                it.measureAsString == measureAsString
            } ?: FrequencyMeasure.UNKNOWN
        }
    }
}
