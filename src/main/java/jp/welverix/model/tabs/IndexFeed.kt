/*
 * Builds the requests and the Gson parser for a paged topics feed, based on the current page and
 * on area, city and train codes held in this object. locationChange and trainChange overwrite
 * those codes, and the next createServerQueries call reads them. Page 0 fetches breaking news and
 * warnings and is parsed with SituationContentDeserializer. Every later page fetches articles and
 * is parsed with HeadlineDeserializer, so createGson and createServerQueries must be called for
 * the same currentPage.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.HeadlineDeserializer
import jp.welverix.api.deserializer.SituationContentDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.IndexQuery
import jp.welverix.util.Configs
import jp.welverix.util.Const

/**
 * トピックス表示用のクエリ生成器
 */
class IndexFeed(override val newsTab: NewsTab, page: Int = 0) : MultiFeed(page), LocationChange, TrainChange {

    override val maxPageSize: Int = 5
    /**
     * Four less than the configured index article count, so a count of 20 gives 16 and a count
     * below 4 gives a negative value.
     */
    override val preFetchLoadCellCount: Int = Configs.IntegerOf.IndexArticleCount.value - 4

    override val query: IndexQuery = IndexQuery()
    override var currentAreaCode: Int = Const.DEFAULT_AREA_CODE
    override var currentTrainCodes: List<Int> = listOf(Const.DEFAULT_TRAIN_CODE)
    override var currentCityCodes: String = Const.CITY_CODE_NATIONWIDE

    override fun locationChange(areaCode: Int, cityCode: String) {
        // After any change the default area code is sent as Tokyo, while before the first change
        // the field still holds the default.
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else areaCode
        currentCityCodes = cityCode
    }

    override fun trainChange(trainCodes: List<Int>) {
        currentTrainCodes = trainCodes
    }

    override fun createGson(): Gson {
        val builder = GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
        // The deserializer must match the response shape, which is situation content on page 0 and
        // headlines on every later page.
        return (if (currentPage != 0) {
            builder.registerTypeAdapter(List::class.java, HeadlineDeserializer())
        } else {
            builder.registerTypeAdapter(List::class.java, SituationContentDeserializer())
        }).create()
    }

    /**
     * The article offset is (page - 1) times FetchArticleCount, so with a count of 10, page 1
     * starts at 0 and page 3 at 20. Page 1 uses firstFeed, pages 2 and 3 use pagingFeed, and page
     * 4 and above add a trailing 0 argument. Every article query pairs the nationwide prefecture
     * code with the current area code.
     */
    override fun createServerQueries(): List<RequestInfo> =
            if (currentPage == 0) {
                listOf(
                        GetRequestInfo(query.breaking(listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode))),
                        GetRequestInfo(query.warnings(currentTrainCodes, listOf(Const.CITY_CODE_NATIONWIDE, currentCityCodes)))
                )
            } else if (currentPage == 1) {
                listOf(
                        GetRequestInfo(query.firstFeed(
                                listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                                (currentPage - 1) * Configs.IntegerOf.FetchArticleCount.value))
                )
            } else if (currentPage == 2 || currentPage == 3) {
                listOf(
                        GetRequestInfo(query.pagingFeed(
                                listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                                (currentPage - 1) * Configs.IntegerOf.FetchArticleCount.value))
                )
            } else {
                listOf(
                        GetRequestInfo(query.pagingFeed(
                                listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                                (currentPage - 1) * Configs.IntegerOf.FetchArticleCount.value,
                                0))
                )
            }
}
