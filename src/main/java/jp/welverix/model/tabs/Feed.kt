/*
 * Holds the paging state shared by every feed kind and the hooks each must supply: request
 * building, the query and a Gson. The update extension pulls the saved area, city and train codes
 * from the context and pushes them into feeds that accept location or train changes.
 */
package jp.welverix.model.tabs

import android.content.Context
import com.google.gson.Gson
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.GraphQLQuery
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.TrainCodeUtils
import java.io.Serializable

sealed class Feed(
    var currentPage: Int = 0,
    var needRefresh: Boolean = true
) : Serializable {

    open fun refresh() {
        this.currentPage = 0
        this.needRefresh = true
    }

    abstract fun createServerQueries(): List<RequestInfo>

    abstract val query: GraphQLQuery

    abstract fun createGson(): Gson

    /**
     * Four fewer than one fetch's article count, e.g. 16 when 20 are fetched.
     */
    open val preFetchLoadCellCount: Int = Configs.IntegerOf.FetchArticleCount.value - 4
}

/**
 * 現在地と電車の路線でFeedの情報を更新する
 */
fun Feed.update(context: Context): Feed {
    // 現在地変更
    if (this is LocationChange) {
        val areaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
        val cityCodes = CityCodeUtils.currentCityCodeFillCapital(context)
        locationChange(areaCode, cityCodes)
    }
    // 路線変更
    if (this is TrainChange) {
        val trainCodes = TrainCodeUtils.currentTrainCodes(context)
        trainChange(trainCodes)
    }
    return this
}
