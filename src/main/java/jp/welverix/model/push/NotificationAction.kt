/*
 * Parses a push action name into one of three constants, matching the name exactly and
 * case-sensitively.
 */
package jp.welverix.model.push

enum class NotificationAction {
    Open,
    Delete,
    None,
    ;

    companion object {
        fun determineType(type: String): NotificationAction {
            return try {
                valueOf(type)
            } catch (e: IllegalArgumentException) {
                // Unknown names, such as "open" in lower case, become None.
                None
            }
        }
    }
}
