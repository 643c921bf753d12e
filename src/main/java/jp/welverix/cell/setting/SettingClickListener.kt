/*
 * Callback for a settings row tap, carrying its position, item and an optional value.
 */
package jp.welverix.cell.setting

interface SettingClickListener<T> {
    fun <V> click(position: Int, item: T, value: V)
}
