/*
 * An immutable pair of integer width and height, compared by value as a data class.
 */
package jp.welverix.cell.index

data class Size(
    val width: Int,
    val height: Int
)
