/*
 * Maps h1–h6 tag names to constants; from matches exactly and case-sensitively, so "p" or "H1"
 * yields UNDEFINED.
 */
package jp.welverix.parser

enum class HTMLTag(val tag: String) {
    H1("h1"),
    H2("h2"),
    H3("h3"),
    H4("h4"),
    H5("h5"),
    H6("h6"),
    UNDEFINED("undefined");

    companion object {
        fun from(type: String): HTMLTag {
            return values().firstOrNull {
                it.tag == type
            } ?: UNDEFINED
        }
    }
}
