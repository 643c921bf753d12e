/*
 * Receives the enum value mapped to a child view when that view is selected, deselected or tapped
 * again.
 */
package jp.welverix.views

interface GroupEventListener<T> {
    fun onSelectedEvent(attr: T)
    fun onDeselectedEvent(attr: T)
    fun onReselectedEvent(attr: T)
}
