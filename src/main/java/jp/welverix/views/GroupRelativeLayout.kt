/*
 * A RelativeLayout that treats its leaf children as a selection group tied to enum values.
 * mappedData pairs each leaf view with an entry. Taps are detected in onInterceptTouchEvent
 * without consuming events, so an enclosing scroll view still scrolls. On a tap,
 * dispatchClickEvent visits every leaf, toggles the one under the finger and clears any other
 * selected one, calling the subclass hooks and then the listener with the mapped value. Once a
 * listener is set, mappedData must already have run, because getValue throws for a view missing
 * from itemMap.
 */
package jp.welverix.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Space

abstract class GroupRelativeLayout<T : Enum<T>> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), GroupLayout<T> {
    
    /**
     * Finger travel in pixels along either axis beyond which the gesture counts as a scroll, so no
     * tap fires.
     */
    private val MOVE_THRESHOLD = 20
    private val itemMap = HashMap<View, T>()
    private var lastXPosition: Int = 0
    private var lastYPosition: Int = 0
    private var isScrolling = false

    private var listener: GroupEventListener<T>? = null

    fun mappedData(itemData: Array<T>) {
        val viewList = parseViews(this)
        // Pairing goes by order, so the nth leaf from parseViews gets itemData[n] and the two
        // counts must be equal.
        if (!(viewList.size == itemData.size)) {
            throw IllegalArgumentException("選択できるViewと引数のデータが一致していない")
        }

        var viewSequence = 0
        itemData.forEach {
            itemMap.put(viewList[viewSequence], it)
            viewSequence++
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Raw screen coordinates are used because isViewInBounds compares them with the views'
        // on-screen positions.
        val x = ev.rawX.toInt()
        val y = ev.rawY.toInt()
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isScrolling = false
                lastXPosition = x
                lastYPosition = y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(x - lastXPosition)
                val dy = Math.abs(y - lastYPosition)
                // For example, moving 25px sideways and 3px vertically goes past 20, so the
                // gesture is marked as a scroll.
                if (dx > MOVE_THRESHOLD || dy > MOVE_THRESHOLD) {
                    isScrolling = true
                }

            }
            MotionEvent.ACTION_UP -> {
                if (isScrolling) {
                    return false
                }
                dispatchClickEvent(x, y)
            }
        }
        return false
        // ここで子Viewの処理に移譲しないとScrollViewのScrollGestureが動かない
    }

    private fun dispatchClickEvent(x: Int, y: Int) {
        parseViews(this).forEach {
            val isContains = isViewInBounds(it, x, y)
            when (isContains) {
                true -> {
                    /*再選択判定*/
                    when (it.isSelected) {
                        // Tapping a view that is already selected clears its selection and reports
                        // a reselection.
                        true -> {
                            it.isSelected = false
                            onReselected(it)
                            listener?.onReselectedEvent(itemMap.getValue(it))
                        } false -> {
                            it.isSelected = true
                            onSelected(it)
                            listener?.onSelectedEvent(itemMap.getValue(it))
                        }
                    }
                }
                false -> {
                    /*非選択判定*/
                    when (it.isSelected) {
                        true -> {
                            it.isSelected = false
                            onDeselected(it)
                            listener?.onDeselectedEvent(itemMap.getValue(it))
                        }
                        false -> Unit
                    }
                }
            }
        }
    }


    private fun parseViews(group: ViewGroup): List<View> {
        // Works depth first: nested ViewGroups contribute their leaves in child order, Space views
        // are skipped, and the ViewGroups themselves are never included.
        return (0 until group.childCount).map {
             group.getChildAt(it).let {
                when (it) {
                    is ViewGroup -> parseViews(it)
                    is Space -> null
                    else -> listOf(it)
                }
            }
        }.filterNotNull().flatten()
    }

    private fun isViewInBounds(view: View, x: Int, y: Int): Boolean {
        val outRect = Rect()
        val location = IntArray(2)
        // getDrawingRect gives the view's area in its own coordinates. Offsetting it by the view's
        // screen location makes it comparable with rawX and rawY.
        view.getDrawingRect(outRect)
        view.getLocationOnScreen(location)
        outRect.offset(location[0], location[1])
        return outRect.contains(x, y)
    }

    override fun setOnGroupEventListener(listener: GroupEventListener<T>) {
        this.listener = listener
    }

}
