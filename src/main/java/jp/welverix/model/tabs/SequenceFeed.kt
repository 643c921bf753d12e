/*
 * Builds the fetch request for one sequence tab whose id comes from extraId. It pages by article
 * offset and filters by the nationwide prefecture code plus the current area. locationChange
 * updates the area and city codes that later createServerQueries calls read, and the Gson it
 * creates parses lists through FeedContentDeserializer.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.FeedContentDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.SequenceQuery
import jp.welverix.util.Configs
import jp.welverix.util.Const

/**
 * The id argument goes to SingleFeed as the starting page, while extraId alone sets the tab id.
 */
class SequenceFeed(extraId: Int, id: Int = 0) : SingleFeed(id), LocationChange {
    override val query = SequenceQuery()
    override val tabId: TabId = object : TabId {
        override val id: Int = extraId
    }
    override fun createGson(): Gson =
        GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(List::class.java, FeedContentDeserializer())
            .create()

    override var currentAreaCode = Const.DEFAULT_AREA_CODE
    override var currentCityCodes = Const.CITY_CODE_NATIONWIDE

    val MAX_PAGE_SIZE = 3

    override fun createServerQueries(): List<RequestInfo> {
        // Pages outside 0 until MAX_PAGE_SIZE send an empty query
        return listOf(
            GetRequestInfo(
                if (currentPage < 0 || MAX_PAGE_SIZE <= currentPage) HashMap()
                else query.feed(
                    listOf(tabId.id),
                    listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                    currentPage * Configs.IntegerOf.FetchArticleCount.value
                )
            )
        )
    }

    override fun locationChange(areaCode: Int, cityCode: String) {
        currentCityCodes = cityCode
        // A default area is replaced by Tokyo, so the default code reaches the query only before
        // the first location change.
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else areaCode
    }
}
