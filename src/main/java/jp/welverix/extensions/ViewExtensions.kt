/*
 * Enlarges a view's touch area. It waits until after layout, then sets a TouchDelegate on the
 * parent with the hit rect grown on every side.
 */
package jp.welverix.extensions

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

fun View.expandArea(expandMargin: Int) {
    this.post {
        val hitRect = Rect()
        this.getHitRect(hitRect)

        hitRect.top -= expandMargin
        hitRect.left -= expandMargin
        hitRect.right += expandMargin
        hitRect.bottom += expandMargin

        // The parent keeps a single delegate, so a later call on a sibling replaces this one.
        val parent = this.parent as View
        parent.touchDelegate = TouchDelegate(hitRect, this)
    }
}

fun View.expandArea(expandMargin: Float) {
    // The float margin is truncated, so 7.9 becomes 7.
    expandArea(expandMargin.toInt())
}
