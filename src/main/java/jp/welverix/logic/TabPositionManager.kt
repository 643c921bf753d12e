/*
 * Keeps one process-wide record of the selected tab id and the id selected before it, and compares
 * two tab lists for changes.
 */
package jp.welverix.logic

import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.L

object TabPositionManager {

    var selectedTabsId: Int = 0 ; private set
    var lastSelectedTabsId: Int = -1; private set

    /**
     * Each change moves the current id into lastSelectedTabsId, so only one earlier id is kept.
     */
    fun <T: TabId> setSelectedTab(t: T) {
        lastSelectedTabsId = selectedTabsId
        selectedTabsId = t.id
    }

    fun isTabChanged(currentTabs: List<NewsTab>, updateTabs: List<NewsTab>): Boolean {
        if (updateTabs.size != currentTabs.size) {
            L.dm("lastTabs and tab not equal")
            return true
        }

        // The lists are compared pair by pair with equals, so the same tabs in a different order
        // count as changed.
        for ((last, new) in currentTabs.zip(updateTabs)) {
            if (last != new) {
                L.dm("lastTabs and tab differ")
                return true
            }
        }

        L.dm("lastTabs and tab equal")
        return false
    }

    fun clearSelectedTab() {
        lastSelectedTabsId = selectedTabsId
        selectedTabsId = Tab.None.id
    }
}
