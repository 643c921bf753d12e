/*
 * Has the same shape as FeedMoreLoadEvent: a generic article list paired with a NewsTab.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.NewsTab

class FeedRefreshEvent<T>(articles: List<T>, val newsTab: NewsTab) {
    val articles: List<T> = articles
}
