/*
 * Draws a drawable divider under each RecyclerView row and reserves room for it, with control per
 * row through the holder's type. NoDivider rows get neither a line nor space. MarginDivider rows
 * supply their own top and bottom offsets and can ask for an extra line at their top.
 * getItemOffsets sizes each row's gap, onDraw paints lines below rows beneath the content, and
 * onDrawOver paints top lines above the content. The constructor fixes the orientation through
 * setOrientation, and the orientation picks which draw path runs.
 */
package jp.welverix.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.MarginDivider
import jp.welverix.model.NoDivider

class DividerDecoration( context: Context,
                         orientation: Int = VERTICAL_LIST,
                         @DrawableRes drawableResId:Int  = R.drawable.simple_divider
) : RecyclerView.ItemDecoration() {
    private var mOrientation: Int = 0

    private val mDrawable: Drawable

    init {
        // The drawable must resolve to a non-null value; otherwise construction throws here.
        mDrawable  = ContextCompat.getDrawable(context,drawableResId)!!
        setOrientation(orientation)
    }

    fun setOrientation(orientation: Int) {
        // Only 0 (HORIZONTAL_LIST) or 1 (VERTICAL_LIST) is accepted; any other value throws
        // IllegalArgumentException.
        require(!(orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)) { "invalid orientation" }
        mOrientation = orientation
    }


    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }


    fun drawVertical(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        // The line spans the list's inner width, between its left and right padding.
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child)
            if(holder is NoDivider) continue

            val params = child.layoutParams as RecyclerView.LayoutParams
            // Adding the row's translation keeps the line attached to the row while it is being
            // moved or animated.
            val translationY = Math.round(ViewCompat.getTranslationY(child))

            // Half the drawable's intrinsic height serves as both the line thickness and the
            // reserved gap. For example, a 2px drawable gives a 1px line.
            val height = mDrawable.intrinsicHeight/2
            val top = if(holder is MarginDivider){
                when(holder.bottom == 0){
                    true ->  child.bottom + params.bottomMargin + translationY
                    // With a non-zero bottom, the line sits at the end of the row's own bottom
                    // gap. For example, child bottom 100, holder.bottom 24 and height 1 give top
                    // 123 and bottom 124, which is the last pixel of the 24px gap.
                    false ->child.bottom + params.bottomMargin + translationY + (holder.bottom - height)
                }
            }else{
                child.bottom + params.bottomMargin + translationY
            }

            val bottom = top + height

            mDrawable.setBounds(left, top, right, bottom)
            mDrawable.draw(c)
        }
    }

    fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        val childCount = parent.childCount
        (0 until childCount).forEach { i ->
            val left = 0
            val right = 0

            mDrawable.setBounds(left, top, right, bottom)
            mDrawable.draw(c)
        }
    }


    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        // offset is the half-height line gap, or zero for NoDivider rows.
        val offset = when(holder is NoDivider){
            true -> 0
            false -> mDrawable.intrinsicHeight/2
        }
        when(holder is MarginDivider){
            true -> (holder as MarginDivider).let {
                // MarginDivider rows use their own top and bottom insets and ignore offset.
                outRect.set(0,it.top,0,it.bottom)
            }
            false -> {
                outRect.set(0,0,0,offset)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if(mOrientation != VERTICAL_LIST){
            TODO("横での罫線の対応が必要かも")
        }else{
            drawOverVertical(c,parent)
        }

    }

    private fun drawOverVertical(canvas: Canvas, view: RecyclerView) {
        val left = view.paddingLeft
        val right = view.width - view.paddingRight

        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val holder = view.getChildViewHolder(child)

            // Only MarginDivider rows with drawTopDivider set get a line here, placed along their
            // top edge and drawn after the row content.
            if (holder as? MarginDivider == null ||!(holder as MarginDivider).drawTopDivider) continue

            val params = child.layoutParams as RecyclerView.LayoutParams

            val height = mDrawable.intrinsicHeight/2
            // No translation is added here, so this line follows the row's laid-out top only.
            val top = child.top + params.topMargin

            val bottom = top + height

            mDrawable.setBounds(left, top, right, bottom)
            mDrawable.draw(canvas)
        }
    }

    companion object {
        /**
         * setOrientation checks against these values; the constructor's default is VERTICAL_LIST.
         */
        val VERTICAL_LIST = 1
        val HORIZONTAL_LIST = 0
    }
}
