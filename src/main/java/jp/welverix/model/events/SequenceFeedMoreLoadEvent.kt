/*
 * Carries a generic contents list and a TabId, both exposed as read-only properties.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.TabId

class SequenceFeedMoreLoadEvent<T>(
        contents: List<T>,
        val tabId: TabId
) {
    val contents = contents
}
