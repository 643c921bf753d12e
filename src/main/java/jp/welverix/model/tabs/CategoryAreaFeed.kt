/*
 * Builds the request for one page of a category feed covering both nationwide items and the user's
 * area, parsed by FeedContentDeserializer. It differs from the single-area feed only in sending
 * the nationwide prefecture code alongside currentAreaCode, which locationChange sets.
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

class CategoryAreaFeed(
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
        val params: HashMap<String, String>
        // Pages below 0 or from 3 upward get an empty map; pages 0 to 2 use offset count times
        // page.
        if (currentPage < 0 || maxPageSize <= currentPage) {
            params = hashMapOf()
        } else {
            params = query.feed(listOf(newsTab.id), listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                    Configs.IntegerOf.FetchArticleCount.value * currentPage)
        }
        return listOf(GetRequestInfo(params))
    }

    override var currentAreaCode = Const.DEFAULT_AREA_CODE
    override var currentCityCodes = Const.CITY_CODE_NATIONWIDE

    override fun locationChange(areaCode: Int, cityCode: String) {
        // City codes are stored as given; only the area code has the default-to-Tokyo mapping.
        currentCityCodes = cityCode
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) {
            Const.AREA_CODE_TOKYO
        } else {
            areaCode
        }
    }
}
