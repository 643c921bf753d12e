/*
 * Builds paged GET requests for one media tab, filtered by the tab's id and the nationwide
 * prefecture code, and parses responses with FeedContentDeserializer.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.FeedContentDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.MediaQuery
import jp.welverix.util.Configs
import jp.welverix.util.Const

class MediaFeed(override val newsTab: NewsTab, page: Int = 0) : MultiFeed(page) {

    override val maxPageSize: Int = 3

    override val query: MediaQuery = MediaQuery()

    override fun createGson(): Gson =
            GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
                    .registerTypeAdapter(List::class.java, FeedContentDeserializer())
                    .create()

    override fun createServerQueries(): List<RequestInfo> =
            if (currentPage > maxPageSize) {
                listOf(GetRequestInfo(HashMap()))
            } else {
                listOf(
                        GetRequestInfo(query.feed(
                                listOf(newsTab.id),
                                listOf(Const.PREFECTURE_CODE_NATIONWIDE), Configs.IntegerOf.FetchArticleCount.value * currentPage))
                )
            }

}
