/*
 * Has the same shape as SequenceFeedMoreLoadEvent: a generic contents list paired with a TabId.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.TabId

class SequenceFeedRefreshEvent<T>(
        contents: List<T>,
        val tabId: TabId
) {
    val contents = contents
}
