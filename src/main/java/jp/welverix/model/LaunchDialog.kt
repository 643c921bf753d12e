/*
 * Names six dialog kinds as plain constants, with no resources attached.
 */
package jp.welverix.model

enum class LaunchDialog {
    GPS,
    Review,
    VersionUp,
    NotificationSuggest,
    VersionUpSuggest,
    ForceVersionUp
}
