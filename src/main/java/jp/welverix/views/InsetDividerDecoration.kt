/*
 * Draws a horizontal divider drawable under each visible RecyclerView child, indented on the left
 * by a dimension resource, and reserves room for it below every item. The init block loads the
 * drawable and margin and checks the orientation. getItemOffsets opens a gap the height of the
 * drawable under each item, and onDrawOver paints the dividers into that gap after the children
 * are drawn. Painting is done only for the vertical orientation.
 */
package jp.welverix.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.model.NoDivider

class InsetDividerDecoration(context: Context,
                             orientation: Int = VERTICAL_LIST,
                             drawableRes: Int = R.drawable.simple_divider) : RecyclerView.ItemDecoration() {

    private val mDrawable: Drawable
    private val margin: Int

    private var mOrientation: Int = 0

    companion object {
        const val HORIZONTAL_LIST = RecyclerView.HORIZONTAL
        const val VERTICAL_LIST = RecyclerView.VERTICAL
    }

    init {
        mDrawable = context.getDrawable(drawableRes)!!
        margin = context.resources.getDimensionPixelSize(R.dimen.media_follow_text_left_margin)
        setOrientation(orientation)
    }

    private fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw IllegalArgumentException("invalid orientation")
        }
        mOrientation = orientation
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent)
        } else {
            throw IllegalArgumentException("invalid orientation")
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Reserves the drawable's intrinsic height below every item, including the last one and
        // NoDivider rows, so spacing stays uniform even where nothing is painted.
        outRect.set(0, 0, 0, mDrawable.intrinsicHeight)
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val viewHolder = parent.getChildViewHolder(child)
            // Children whose view holder implements NoDivider get no divider. The last attached
            // child is skipped too; childCount counts only attached views, so this is the last one
            // on screen.
            if (viewHolder is NoDivider || i == childCount - 1) {
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams

            val size = mDrawable.intrinsicHeight
            // The top edge starts below the child's bottom margin and adds translationY, so the
            // divider moves with item animations; rounding keeps it on a whole pixel.
            val top = child.bottom + params.bottomMargin +
                    Math.round(child.translationY)
            val bottom = top + size
            // The left edge is indented by margin; with 0 padding and a 48px margin, the divider
            // starts at x=48 and runs to the right padding edge.
            mDrawable.setBounds(left + margin, top, right, bottom)
            mDrawable.draw(canvas)
        }
    }
}
