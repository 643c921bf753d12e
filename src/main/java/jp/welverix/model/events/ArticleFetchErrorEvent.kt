/*
 * Carries the exception from a failed fetch together with the NewsTab it concerned.
 */
package jp.welverix.model.events

import jp.welverix.model.tabs.NewsTab

class ArticleFetchErrorEvent(
        val exception: Exception,
        val newsTab: NewsTab
)
