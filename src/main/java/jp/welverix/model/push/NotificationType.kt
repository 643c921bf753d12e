/*
 * Parses a push content type name into an enum constant and also accepts null.
 */
package jp.welverix.model.push

enum class NotificationType {
    Latest,
    Schedule,
    None,
    ;

    companion object {
        fun determineType(type: String?): NotificationType {
            return if (type != null) {
                try {
                    valueOf(type)
                } catch (e: IllegalArgumentException) {
                    // Unrecognized names, including wrong case such as "latest", map to None, as
                    // null does.
                    None
                }
            } else None
        }
    }
}
