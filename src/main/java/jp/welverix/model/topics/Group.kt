/*
 * Groups topics; Trend yields "trend-group" and group "trend-group-android".
 */
package jp.welverix.model.topics

enum class Group {
    Trend,
    Disaster,
    None;

    val groupName: String = "${name.lowercase()}-group"

    val group: String
        get() = "$groupName-android"
}
