/*
 * Builds a single POST request for the train tab from the selected train codes and city codes, and
 * parses lists through TrainDeserializer. locationChange and trainChange overwrite the fields that
 * createServerQueries reads, so a change takes effect only on the next fetch.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.TrainDeserializer
import jp.welverix.model.PostRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.TrainQuery
import jp.welverix.util.Const
import okhttp3.RequestBody

/**
 * The id argument becomes the starting page, and the tab id is always Train's.
 */
class TrainFeed(id: Int = 0) : SingleFeed(id), LocationChange, TrainChange {
    override val query = TrainQuery()
    override val tabId: TabId = object : TabId {
        override val id: Int = Tab.Train.id
    }

    override fun createGson(): Gson =
        GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(List::class.java, TrainDeserializer())
            .create()

    override var currentAreaCode = Const.DEFAULT_AREA_CODE
    override var currentTrainCodes: List<Int> = listOf(Const.DEFAULT_TRAIN_CODE)
    override var currentCityCodes = Const.CITY_CODE_NATIONWIDE

    override fun createServerQueries(): List<RequestInfo> {
        // No page bound or offset applies here, so every page sends the same body for the same
        // selection.
        val queryBody: RequestBody = query.feed(currentTrainCodes, currentCityCodes)
        return listOf(PostRequestInfo(queryBody))
    }

    override fun locationChange(areaCode: Int, cityCode: String) {
        // The default area is turned into Tokyo, the same as in SequenceFeed.
        currentAreaCode = if (areaCode == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else areaCode
        currentCityCodes = cityCode
    }

    override fun trainChange(trainCodes: List<Int>) {
        // Replaces the whole selection, and an empty list is passed to the query as given.
        currentTrainCodes = trainCodes
    }
}
