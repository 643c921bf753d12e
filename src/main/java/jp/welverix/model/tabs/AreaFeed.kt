/*
 * Builds the request for one page of a category feed filtered to the user's single area code,
 * parsed by a Gson using FeedContentDeserializer for lists. createServerQueries reads the codes
 * that locationChange sets, so until that runs the default area code is sent.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.FeedContentDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.CategoryQuery
import jp.welverix.util.Configs
import jp.welverix.util.Const

class AreaFeed(
    override val newsTab: NewsTab,
    currentPage: Int = 0
) : MultiFeed(currentPage = currentPage), LocationChange {

    override val maxPageSize: Int = 3

    override fun createGson(): Gson = GsonBuilder()
            .setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(MutableList::class.java, FeedContentDeserializer())
            .create()

    override val query: CategoryQuery = CategoryQuery()

    override fun createServerQueries(): List<RequestInfo> {
        // Pages outside 0 to 2 send an empty map; otherwise the offset is count times page, e.g.
        // 20 per fetch at page 2 gives 40.
        val params: HashMap<String, String> = if (currentPage < 0 || maxPageSize <= currentPage) {
            hashMapOf()
        } else {
            query.feed(listOf(newsTab.id), listOf(currentAreaCode),
                    Configs.IntegerOf.FetchArticleCount.value * currentPage)
        }
        return listOf(GetRequestInfo(params))
    }

    override var currentAreaCode = Const.DEFAULT_AREA_CODE
    override var currentCityCodes = Const.CITY_CODE_NATIONWIDE

    override fun locationChange(areaCode: Int, cityCode: String) {
        // The default code is stored as Tokyo.
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) {
            Const.AREA_CODE_TOKYO
        } else {
            areaCode
        }
        currentCityCodes = cityCode
    }
}
