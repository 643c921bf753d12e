package jp.welverix.util

object HttpUtils {
    // 判定用の正規表現
    val HTTP_REGEX = Regex("https?://")

    /**
     * http:// もしくは https:// を含むならtrue,そうでないならfalseを返す
     *
     * @param url
     * @return
     */
    fun startsWithHttp(url: String): Boolean {
        return HTTP_REGEX.containsMatchIn(url)
    }
}
