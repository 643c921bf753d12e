/*
 * Contract for holders that size their thumbnail from a fixed width and height.
 */
package jp.welverix.cell.index

import android.content.Context

interface ImageAdjuster {
    val width: Int
    val height: Int

    fun adjustImageRule(context: Context)
}
