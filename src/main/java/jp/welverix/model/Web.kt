package jp.welverix.model

interface Web {
    val url: String
    val mobileUrl: String?

    // Prefers the mobile URL when it is set and uses an http(s) scheme.
    fun articleUrl(): String {
        return when {
            mobileUrl.isNullOrBlank() -> url
            // Other schemes fall back to url; the prefix check is case-sensitive.
            mobileUrl!!.startsWith("http://") || mobileUrl!!.startsWith("https://") -> mobileUrl!!
            else -> url
        }
    }
}
