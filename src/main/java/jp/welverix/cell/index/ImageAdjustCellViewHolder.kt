/*
 * Sizes a cell's thumbnail from the device screen width and the cell type's ratio, computing width
 * and height once when the holder is created. adjustImageRule then applies those dimensions, plus
 * the index margins, to the thumbnail's layout params.
 */
package jp.welverix.cell.index

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import jp.welverix.R
import jp.welverix.model.CellViewType

abstract class ImageAdjustCellViewHolder(
    cellType: CellType,
    view: View,
    listener: ((CellViewType, Int) -> Unit)? = null
) : CellViewHolder(view, listener), ImageAdjuster {
    final override val width: Int
    final override val height: Int
    /**
     * These are declared above init so they are set before init reads them, since Kotlin runs
     * property initializers and init blocks in declaration order.
     */
    private val widthMargin: Int = view.context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
    private val heightMargin: Int = view.context.resources.getDimension(R.dimen.index_vertical_margin).toInt()

    init {
        val wm = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)
        val size = cellType.ratio().calcSize(point.x)
        // Example: a 1080 px screen and a ratio giving 1080x540, with 32 px side and 16 px
        // vertical margins, yield 1016x524. Only one vertical margin is subtracted from the
        // height.
        width = size.width - widthMargin * 2
        height = size.height - heightMargin
    }

    override fun adjustImageRule(context: Context) {
        // The new params carry none of the layout file's RelativeLayout rules, only the size and
        // the left, top and right margins.
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.leftMargin = context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
        layoutParams.topMargin = context.resources.getDimension(R.dimen.index_vertical_margin).toInt()
        layoutParams.rightMargin = context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
        mediaThumbnail.layoutParams = layoutParams
    }
}
