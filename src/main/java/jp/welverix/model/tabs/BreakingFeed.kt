/*
 * Builds requests for the breaking-news tab, a single feed identified by the Breaking tab id. The
 * first page asks for two lists at once: breaking items for nationwide plus the user's city codes,
 * and flash items for nationwide plus the area. Later pages ask only for flash items.
 * locationChange supplies those codes and maps the default area to Tokyo.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.BreakingDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.BreakingQuery
import jp.welverix.util.Configs
import jp.welverix.util.Const

class BreakingFeed(
    currentPage: Int = 0
) : SingleFeed(currentPage = currentPage), LocationChange {

    override fun createGson(): Gson = GsonBuilder()
            .setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(MutableList::class.java, BreakingDeserializer())
            .create()

    override val query: BreakingQuery = BreakingQuery()

    val MAX_PAGE_SIZE: Int = 3

    override fun createServerQueries(): List<RequestInfo> {
        val nationwideWithNewests: List<RequestInfo>
        // At page 0 both offsets come out as 0, since the page multiplies the article count.
        if (currentPage == 0) {
            val breakingParams = query.breaking(listOf(Const.CITY_CODE_NATIONWIDE, currentCityCodes),
                    currentPage * Configs.IntegerOf.FetchArticleCount.value)
            val flashParams = query.flash(listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                    currentPage * Configs.IntegerOf.FetchArticleCount.value)
            nationwideWithNewests = listOf(GetRequestInfo(breakingParams),
                    GetRequestInfo(flashParams))
        } else {
            // This is true for page 3 and above, which get one request with an empty parameter
            // map; pages 1 and 2 use offset count times page.
            nationwideWithNewests = if (currentPage > MAX_PAGE_SIZE || MAX_PAGE_SIZE <= currentPage) {
                val params = hashMapOf<String, String>()
                listOf(GetRequestInfo(params))
            } else {
                val flashParams = query.flash(listOf(Const.PREFECTURE_CODE_NATIONWIDE, currentAreaCode),
                        currentPage * Configs.IntegerOf.FetchArticleCount.value)
                listOf(GetRequestInfo(flashParams))
            }
        }
        return nationwideWithNewests
    }

    override var currentAreaCode = Const.DEFAULT_AREA_CODE
    override var currentCityCodes = Const.CITY_CODE_NATIONWIDE

    override fun locationChange(areaCode: Int, cityCode: String) {
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) {
            Const.AREA_CODE_TOKYO
        } else {
            areaCode
        }
        currentCityCodes = cityCode
    }

    /**
     * Exposes the fixed Breaking tab id through an anonymous TabId.
     */
    override val tabId: TabId = object : TabId {
        override val id: Int = Tab.Breaking.id
    }
}
