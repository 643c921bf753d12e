/*
 * Carries the exception from a content fetch together with the TabId it concerned.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.TabId

class ContentFetchErrorEvent(
        val exception: Exception,
        val tabId: TabId
)
