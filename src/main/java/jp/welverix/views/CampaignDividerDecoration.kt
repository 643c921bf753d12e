/*
 * Draws thin dividers on top of a vertical RecyclerView's children without reserving any space for
 * them. The dividers are inset on both sides by a fixed horizontal margin. Children whose view
 * holder is `NoDivider` are skipped, and so is the last attached child.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.NoDivider

class CampaignDividerDecoration(
        context: Context,
        orientation: Int = VERTICAL_LIST,
        @DrawableRes drawableRes: Int = R.drawable.simple_divider) : RecyclerView.ItemDecoration() {

    /**
     * `!!` throws at construction if the drawable resource cannot be loaded.
     */
    private val mDrawable: Drawable = ContextCompat.getDrawable(context, drawableRes)!!
    private var mOrientation: Int = 0
    private val margin: Int = context.resources.getDimensionPixelSize(R.dimen.index_horizontal_margin)

    init {
        setOrientation(orientation)
    }

    /**
     * Zero offsets keep items tightly packed, so the divider overlaps the top of the next child
     * instead of pushing it down.
     */
    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
    }

    /**
     * Drawing over the children keeps the divider visible above item backgrounds. Only vertical
     * lists are drawn; any other stored orientation throws here at draw time.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent)
        } else {
            throw IllegalArgumentException("invalid orientation")
        }
    }

    fun drawVertical(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val lastIndex = parent.childCount - 1
        for (i in 0..parent.childCount - 1) {
            val child = parent.getChildAt(i)
            if (parent.getChildViewHolder(child) is NoDivider) continue
            // The last attached child is skipped even when more adapter items are off screen.
            if (i == lastIndex) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line is half the drawable's intrinsic height with integer division. For example,
            // 3 px gives 1 px, and 1 px gives 0, which draws nothing visible.
            val height = mDrawable.getIntrinsicHeight() / 2
            // Adding the rounded translationY keeps the divider attached to a child while it
            // animates vertically.
            val top = child.bottom + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child))
            val bottom = top + height
            mDrawable.setBounds(left + margin, top, right - margin, bottom)
            mDrawable.draw(c)
        }
    }

    /**
     * Throws for any value other than the two `LinearLayoutManager` orientations.
     */
    fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw IllegalArgumentException("invalid orientation")
        }
        mOrientation = orientation
    }

    companion object {
        val HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL
        val VERTICAL_LIST = LinearLayoutManager.VERTICAL
    }
}
