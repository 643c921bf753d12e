/*
 * Fetches tabs for the requested types with a new NewsTabFetcher per call and forwards its data
 * and exception to the callback unchanged.
 */
package jp.welverix.logic.tab

import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType

internal class NewsTabRemoteRepository: RemoteRepository {

    override fun getNewsTabs(tabTypes: List<TabType>,
                             callback: (List<NewsTab>, Exception?) -> Unit) {
        val fetcher = NewsTabFetcher()
        fetcher.fetchContent(tabTypes) { data: List<NewsTab>, exception: Exception? ->
            callback(data, exception)
        }
    }
}
