/*
 * Builds the request for one page of a tab's campaign feed, always against the nationwide
 * prefecture code, parsed with CampaignDeserializer; it has no location handling.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.CampaignDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.CampaignQuery
import jp.welverix.util.Configs
import jp.welverix.util.Const

class CampaignFeed(
    override val newsTab: NewsTab,
    currentPage: Int = 0
) : MultiFeed(currentPage = currentPage) {

    override fun createGson(): Gson = GsonBuilder()
            .setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(MutableList::class.java, CampaignDeserializer())
            .create()

    override val query: CampaignQuery = CampaignQuery()

    override val maxPageSize: Int = 3

    override fun createServerQueries(): List<RequestInfo> {
        val params: HashMap<String, String>
        // Only pages above 3 get an empty map, so page 3 is still fetched.
        if (currentPage > this.maxPageSize) {
            params = hashMapOf()
            return listOf(GetRequestInfo(params))
        } else {
            // Page 0 uses feedWithBanner at offset 0; later pages use feed at offset count times
            // page, e.g. 40 for page 2 with 20 per fetch.
            params = if (currentPage != 0) {
                query.feed(listOf(newsTab.id), listOf(Const.PREFECTURE_CODE_NATIONWIDE), Configs.IntegerOf.FetchArticleCount.value * currentPage)
            } else {
                query.feedWithBanner(listOf(newsTab.id), listOf(Const.PREFECTURE_CODE_NATIONWIDE), Configs.IntegerOf.FetchArticleCount.value * currentPage)
            }
            return listOf(GetRequestInfo(params))
        }
    }
}
