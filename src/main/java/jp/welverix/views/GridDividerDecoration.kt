/*
 * Spaces and draws dividers around grid and trend cells in a RecyclerView. The constructor loads a
 * plain and a white drawable and accepts only the two DividerDecoration orientations.
 * getItemOffsets reserves half the divider size, but only for GridViewHolder and TrendViewHolder
 * children. onDraw then routes by orientation. In the horizontal case, each such child gets a
 * white band across its gap with the plain divider painted over it, inset top and bottom by
 * index_base_margin. Which side of the child is painted depends on whether it sits against the
 * left edge, the right edge, or neither.
 */
package jp.welverix.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.index.GridViewHolder
import jp.welverix.cell.index.TrendViewHolder

/**
 * A divider drawer with divider fixed.
 */
class GridDividerDecoration : RecyclerView.ItemDecoration {

    /**
     * The intrinsic size of this plain divider sets both the offsets and the width of the painted
     * gap.
     */
    private val mDivider: Drawable
    private val whiteDivider: Drawable
    /**
     * After construction this always holds HORIZONTAL_LIST or VERTICAL_LIST.
     */
    private var mOrientation: Int = 0

    constructor(context: Context, orientation: Int) {
        // The !! makes construction throw if either drawable cannot be loaded.
        mDivider = ContextCompat.getDrawable(context, R.drawable.simple_divider)!!
        whiteDivider = ContextCompat.getDrawable(context, R.drawable.white_divider)!!
        setOrientation(orientation)
    }

    private fun setOrientation(orientation: Int) {
        // Any other value throws IllegalArgumentException, so no instance exists with an unknown
        // orientation.
        if (orientation != DividerDecoration.HORIZONTAL_LIST && orientation != DividerDecoration.VERTICAL_LIST) {
            throw IllegalArgumentException("invalid orientation")
        }
        mOrientation = orientation
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val viewHolder = parent.getChildViewHolder(view)
        if (viewHolder is GridViewHolder || viewHolder is TrendViewHolder) {
            if (mOrientation == DividerDecoration.VERTICAL_LIST) {
                // With an intrinsic height of 8, each grid or trend cell gets a 4 px bottom gap.
                outRect.set(0, 0, 0, mDivider.intrinsicHeight / 2)
            } else {
                // Half the width goes on each side, so two neighbouring cells together leave one
                // full divider width between them.
                outRect.set(mDivider.intrinsicWidth / 2, 0, mDivider.intrinsicWidth / 2, 0)
            }
        } else {
            // Other view holders get no space and are skipped when drawing.
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == DividerDecoration.VERTICAL_LIST) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    private fun drawVertical(output: Canvas, parent: RecyclerView) {

    }

    private fun drawHorizontal(output: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // The margin is read from resources for each child, and toInt truncates any fraction.
            val margin = child.context.resources.getDimension(R.dimen.index_base_margin).toInt()
            val viewHolder = parent.getChildViewHolder(child)
            if (viewHolder is GridViewHolder || viewHolder is TrendViewHolder) {
                // With an intrinsic height of 8, this width is 4, matching the half-size offsets.
                val quarterFixedWidth = mDivider.intrinsicHeight / 2
                // A child whose left edge equals that width is treated as the leftmost cell, so
                // the band is drawn only on its right.
                if (child.left == quarterFixedWidth) {
                    whiteDivider.setBounds(child.right, child.top, child.right + quarterFixedWidth,
                            child.bottom)
                    whiteDivider.draw(output)
                    mDivider.setBounds(child.right, child.top + margin, child.right + quarterFixedWidth,
                            child.bottom - margin)
                } else if (child.right == parent.width - quarterFixedWidth) {
                    whiteDivider.setBounds(child.left - quarterFixedWidth, child.top, child.left,
                            child.bottom)
                    whiteDivider.draw(output)
                    mDivider.setBounds(child.left - quarterFixedWidth, child.top + margin, child.left,
                            child.bottom - margin)
                } else {
                    // A middle cell gets a white band spanning both gaps and the plain divider
                    // across its own width.
                    whiteDivider.setBounds(child.left - quarterFixedWidth, child.top + margin,
                            child.right + quarterFixedWidth, child.bottom - margin)
                    mDivider.setBounds(child.left, child.top + margin, child.right,
                            child.bottom - margin)
                }
                // The white band is painted before the divider, so the divider shows on top of it.
                whiteDivider.draw(output)
                mDivider.draw(output)
            }
        }
    }
}
