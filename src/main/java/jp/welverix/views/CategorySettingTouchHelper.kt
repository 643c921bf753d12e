/*
 * Lets users reorder a category list by long-press drag, swapping entries in the adapter's item
 * list as rows move. Rows whose adapter position is in staticCellRange can't be picked up and
 * can't take a drop. The callback is built inline in the ItemTouchHelper constructor call and
 * reads adapter and staticCellRange. While a row is dragged, onSelectedChanged gives it raised
 * elevation and a white background, and clearView sets the background back to transparent when the
 * gesture ends. Swiping is turned off.
 */
package jp.welverix.views

import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import jp.welverix.R
import jp.welverix.adapter.CategoryAdapter

class CategorySettingTouchHelper(
    val adapter: CategoryAdapter,
    val staticCellRange: IntRange) : ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    override fun clearView(recyclerView: RecyclerView,
                           viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun canDropOver(recyclerView: RecyclerView,
                             current: RecyclerView.ViewHolder,
                             target: RecyclerView.ViewHolder): Boolean {
        // Refusing drop targets inside the fixed range keeps movable rows out of it. For example,
        // with staticCellRange 0..1 no row can be dropped on position 0 or 1.
        return if (staticCellRange.contains(target.adapterPosition)) {
            false
        } else {
            super.canDropOver(recyclerView, current, target)
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView,
                                  viewHolder: RecyclerView.ViewHolder): Int {
        val currentPosition = viewHolder.adapterPosition
        return if (staticCellRange.contains(currentPosition)) {
            // Zero movement flags mean a row in the fixed range can't be dragged at all.
            0
        } else {
            super.getMovementFlags(recyclerView, viewHolder)
        }
    }

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // The backing list is swapped in place and the move is notified, so the data and the
        // display stay in step. Returning true tells ItemTouchHelper that the move happened.
        Collections.swap(adapter.items, fromPosition, toPosition)
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Styling applies only to the drag state with a real holder. Other state changes pass
        // straight to super, and clearView restores the background afterwards.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            //ドラック状態の場合
            ViewCompat.setElevation(viewHolder.itemView, adapter.context.resources.getDimension(R.dimen.small_margin))
            val whiteColor = ContextCompat.getColor(adapter.context, R.color.white)
            viewHolder.itemView.setBackgroundColor(whiteColor)
        }
        super.onSelectedChanged(viewHolder, actionState)

    }

    /**
     * SimpleCallback requires this method, but it does nothing because the swipe flags are 0 and
     * swiping is disabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}
}) {

}
