package jp.welverix.logic.content.fetcher

import android.content.Context

import jp.welverix.model.content.CommonContent
import jp.welverix.model.tabs.Feed
import jp.welverix.util.L

/**
 * インデックス画面からのコンテンツ生成
 *
 */
class IndexContentFetcher(context: Context) : ContentFetcher<CommonContent>(context) {

    /**
     * サーバーからFeedContentの一覧を取得する。
     *
     * @param feed     Feed
     * @param complete FetchComplete
     */
    private fun fetchContentFromServer(feed: Feed, complete: FetchComplete<in CommonContent>) {
        // parseから取得する
        fetchContent(feed, complete)
    }

    /**
     * 非同期でコンテンツを取得する
     *
     * @param feed      feed
     * @param useCache  useCache
     * @param listener  listener
     */
    override fun fetch(feed: Feed, useCache: Boolean, listener: FetchComplete<in CommonContent>) {
        // useCache is ignored here. Every request is fetched from the server, whatever the caller
        // asks for.
        L.d("IndexContentFetcher should use parse: ${feed.currentPage}")
        fetchContentFromServer(feed, listener)
    }
}
