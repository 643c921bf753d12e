/*
 * Records a move between two tabs as plain Int ids, not TabId values.
 */
package jp.welverix.model.events

class TabTransitionEvent(
        val fromTabId: Int,
        val toTabId: Int
)
