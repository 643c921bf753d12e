/*
 * Contract for callback-based loading of news tabs, filtered by tab types.
 */
package jp.welverix.logic.tab

import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType

interface NewsTabRepository {

    fun getNewsTabs(tabTypes: List<TabType>, callback: (List<NewsTab>, Exception?) -> Unit)

}
