/*
 * Maps the JSON "type" string to a renderer kind by exact, case-sensitive match, so "twitter"
 * gives TWEET and an empty or unknown string gives UNDEFINED.
 */
package jp.welverix.parser

enum class RenderType(val type: String) {
    TEXT("text"),
    IMAGE("image"),
    TWEET("twitter"),
    WEB("web"),
    AD("ad"),
    UNDEFINED("undefined");

    companion object {
        fun from(type : String): RenderType {
            return values().firstOrNull {
                it.type == type
            } ?: UNDEFINED
        }
    }
}
