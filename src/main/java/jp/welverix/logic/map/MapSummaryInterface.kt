/*
 * Contract for views that redraw their summary figures when refresh is called.
 */
package jp.welverix.logic.map

interface MapSummaryInterface {
    fun refresh()
}
