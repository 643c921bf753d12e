/*
 * Names three launch kinds, ICON, PUSH and SCHEME, with no data attached.
 */
package jp.welverix.model

enum class Launch {
    ICON,
    PUSH,
    SCHEME,
}
