/*
 * Throttles repeated clicks: isClickable accepts a click only when more than PREVENT_TIME (1000)
 * has passed since the last accepted one, and then records it.
 */
package jp.welverix.views

interface ClickableInterface {
    companion object {
        val PREVENT_TIME = 1000
    }
    var lastClickTime: Long

    fun isClickable(clickTime: Long): Boolean {
        val flag = clickTime - lastClickTime > PREVENT_TIME
        if (flag) {
            lastClickTime = clickTime
        }
        return flag
    }
}
