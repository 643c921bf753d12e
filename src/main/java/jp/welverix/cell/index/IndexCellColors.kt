/*
 * Color resource IDs for each text part of a cell; defaults are black title and heading, gray
 * otherwise.
 */
package jp.welverix.cell.index

import jp.welverix.R

data class IndexCellColors(
    val title: Int = R.color.black,
    val publisher: Int = R.color.gray,
    val separate: Int = R.color.gray,
    val time: Int = R.color.gray,
    val heading: Int = R.color.black
)
