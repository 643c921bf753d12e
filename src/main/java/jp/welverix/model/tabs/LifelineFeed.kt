/*
 * Builds the single POST request and its parser for the lifeline tab. locationChange keeps both
 * area and city codes, but the request carries only the city codes.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.LifelineDeserializer
import jp.welverix.model.PostRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.LifelineQuery
import jp.welverix.util.Const

class LifelineFeed(page: Int = 0) : SingleFeed(page), LocationChange {

    /**
     * The tab id comes from Tab.Lifeline through an anonymous TabId, because this feed has no
     * NewsTab.
     */
    override val tabId: TabId = object : TabId {
        override val id: Int = Tab.Lifeline.id
    }

    override val query: LifelineQuery = LifelineQuery()
    override var currentAreaCode: Int = Const.DEFAULT_AREA_CODE
    override var currentCityCodes: String = Const.CITY_CODE_NATIONWIDE

    override fun locationChange(areaCode: Int, cityCode: String) {
        // The default area code is replaced with Tokyo, and the city code is stored unchanged.
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else areaCode
        currentCityCodes = cityCode
    }

    override fun createGson(): Gson =
            GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
                    .registerTypeAdapter(List::class.java, LifelineDeserializer())
                    .create()

    override fun createServerQueries(): List<RequestInfo> =
            listOf(PostRequestInfo(query.lifeline(currentCityCodes)))

}
