/*
 * Article kinds, each matched by its exact label string.
 */
package jp.welverix.model

enum class ArticleType(private val label: String) {

    Article("Article"),
    Tweet("Tweet"),
    Youtube("Youtube"),
    Native("Native"),
    Ad("Ad"),
    Unknown("Unknown");

    companion object {

        /**
         * Case-sensitive match; any other string, e.g. "tweet", yields Unknown.
         */
        fun determineType(type: String): ArticleType {
            return values().firstOrNull { it.label == type } ?: Unknown
        }
    }

}
