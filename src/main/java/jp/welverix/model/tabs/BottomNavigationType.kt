/*
 * Lists the five kinds of bottom navigation entry as constants.
 */
package jp.welverix.model.tabs

enum class BottomNavigationType {
    HEADLINE,
    BREAKING,
    TRAIN,
    LIFELINE,
    CORONA
}
