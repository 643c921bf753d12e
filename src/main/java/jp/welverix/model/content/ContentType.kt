/*
 * Maps a type string to an enum value by exact, case-sensitive label match.
 */
package jp.welverix.model.content

enum class ContentType(private val label: String) {
    Article("Article"),
    Tweet("Tweet"),
    Youtube("Youtube"),
    Native("Native"),
    Unknown("Unknown");

    companion object {
        fun determineType(type: String): ContentType {
            // Any label that does not match, such as "article", gives Unknown.
            return values().find { it.label == type } ?: Unknown
        }
    }
}
