/*
 * Contract for web-backed content, in which ContentType matches a label string exactly and falls
 * back to Unknown.
 */
package jp.welverix.model.content

interface Web {
    enum class ContentType(private val label: String) {
        Article("Article"), Tweet("Tweet"), Youtube("Youtube"), Unknown("Unknown");

        companion object {
            fun determineType(type: String) = ContentType.values().find { it.label == type } ?: Unknown
        }
    }

    val type: ContentType
    val url: String
    val mobileUrl: String

    /**
     * Prefers mobileUrl, but a blank value such as "" or whitespace falls back to url.
     */
    fun contentUrl(): String {
        return if (mobileUrl.isNotBlank()) {
            mobileUrl
        } else {
            this.url
        }
    }
}
