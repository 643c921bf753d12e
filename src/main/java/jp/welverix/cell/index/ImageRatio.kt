/*
 * Turns a width into a Size. With vertically set, the width becomes the height: 100 at ratio 0.5
 * gives 50x100, otherwise 100x50.
 */
package jp.welverix.cell.index

data class ImageRatio(
    private val ratio: Double = 1.0,
    private val vertically: Boolean = false
) {
    fun calcSize(width: Int): Size = when {
        vertically -> Size((width * ratio).toInt(), width)
        !vertically -> Size(width, (width * ratio).toInt())
        else -> Size(width, (width * ratio).toInt())
    }
}
