/*
 * Carries the exception from a sequence fetch together with the TabId it concerned.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.TabId

class SequenceFetchErrorEvent(
        val exception: Exception,
        val tabId: TabId
)
