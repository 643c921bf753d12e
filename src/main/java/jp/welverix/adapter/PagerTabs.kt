/*
 * Contract for a pager holding news tabs that can be refreshed with a new list.
 */
package jp.welverix.adapter

import jp.welverix.model.tabs.NewsTab

interface PagerTabs {

    var newsTabs:List<NewsTab>
    fun refresh(tabs:List<NewsTab>)
}
