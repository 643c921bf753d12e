/*
 * Carries a generic list of articles paired with a NewsTab, both exposed read-only.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.NewsTab

class FeedMoreLoadEvent<T>(articles: List<T>, val newsTab: NewsTab) {
    val articles: List<T> = articles
}
