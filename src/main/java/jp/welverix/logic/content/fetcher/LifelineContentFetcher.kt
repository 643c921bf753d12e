/*
 * Delegates every fetch to the inherited fetchContent with the given feed and listener. The
 * outcome reaches the caller only through that listener's callbacks.
 */
package jp.welverix.logic.content.fetcher

import android.content.Context

import jp.welverix.model.content.CommonContent
import jp.welverix.model.tabs.Feed
import jp.welverix.util.L

class LifelineContentFetcher(context: Context) : ContentFetcher<CommonContent>(context) {

    private fun fetchContentFromServer(feed: Feed, complete: FetchComplete<in CommonContent>) {
        // parseから取得する
        fetchContent(feed, complete)
    }

    override fun fetch(feed: Feed, useCache: Boolean, listener: FetchComplete<in CommonContent>) {
        L.d("LifelineContentFetcher should use parse: ${feed.currentPage}")
        fetchContentFromServer(feed, listener)
    }
}
