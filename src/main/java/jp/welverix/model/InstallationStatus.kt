/*
 * Two-state status read from a string: fromId matches keyName case-sensitively, so "VALID" or any
 * unknown text yields INVALID.
 */
package jp.welverix.model

enum class InstallationStatus(val keyName: String) {
    INVALID("invalid"),
    VALID("valid"),
    ;

    companion object {
        @Suppress
        fun fromId(keyName: String): InstallationStatus {
            return values().firstOrNull { it.keyName == keyName } ?: INVALID
        }
    }
}
