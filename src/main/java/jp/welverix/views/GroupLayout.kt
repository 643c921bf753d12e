/*
 * Contract for a layout with selectable children: visual hooks for each view, plus a listener for
 * selection events.
 */
package jp.welverix.views

import android.view.View

/**
 * ViewGroupの選択状態の実装をラップする
 */

interface GroupLayout<T : Enum<T>> {

    fun onSelected(v: View)

    fun onDeselected(v: View)

    fun onReselected(v: View)

    fun setOnGroupEventListener(listener: GroupEventListener<T>)
}
