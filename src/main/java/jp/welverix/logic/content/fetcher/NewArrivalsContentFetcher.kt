/*
 * Queries the server for articles created after the moment this instance was built and hands them
 * to a ContentFetcher listener. The base date is read from GrandDateTime once in init, so every
 * taskNewArticle call on the same instance asks for articles newer than that same moment. The Gson
 * instance parses dates with the ISO 8601 format from Const and routes List results through
 * FeedContentDeserializer. Each call builds the query and enqueues a Retrofit call whose callback
 * reports to the listener.
 */
package jp.welverix.logic.content.fetcher

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.Arrays
import java.util.Date

import jp.welverix.api.ApiClient
import jp.welverix.api.ContentFetchService
import jp.welverix.api.deserializer.FeedContentDeserializer
import jp.welverix.model.GrandDateTime
import jp.welverix.model.QueryBuilder
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.L

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 新着記事取得
 *
 */
class NewArrivalsContentFetcher
/**
 * コンストラクタ
 */
(
        private val context: Context
) {
    private val loadBaseDate: Date
    private val gson: Gson

    init {
        this.loadBaseDate = GrandDateTime.date
        this.gson = GsonBuilder()
                .setDateFormat(Const.DATE_FORMAT_ISO_8601)
                .registerTypeAdapter(List::class.java, FeedContentDeserializer())
                .create()
    }

    /**
     * クエリ作成

     * @return Query Builder
     */
    private fun createQuery(area: Int): QueryBuilder.Builder {
        // The query keeps items that are not deleted, whose area is the given one or 0, and that
        // were created after loadBaseDate. For example, area 13 matches items tagged 13 or 0.
        return QueryBuilder.create()
                .where(QueryBuilder.Comparison.NE, QueryBuilder.Key.DELETED, true)
                .where(QueryBuilder.Comparison.IN, QueryBuilder.Key.AREAS, Arrays.asList(area, 0))
                .where(QueryBuilder.Comparison.GT, QueryBuilder.Key.CREATED_AT, loadBaseDate)
    }

    /**
     * 新着記事をチェック
     *
     * @param listener リスナ
     */
    private fun fetchNewerArticle(listener: ContentFetcher.FetchComplete<in Content>, area: Int) {
        val apiClient = ApiClient
                .build("https://api.feedservice.example/", gson, ContentFetchService::class.java)
        val builder = createQuery(area)
        // Passes -createdAt as the order, and the count is capped by the configured
        // FetchArticleCount.
        apiClient.fetchFeed("-createdAt", Configs.IntegerOf.FetchArticleCount.value, builder.build())
                .enqueue(object : Callback<List<FeedContent>> {
                    override fun onFailure(call: Call<List<FeedContent>>, t: Throwable) {
                        listener.fail(Exception(t.message, t))
                    }

                    override fun onResponse(call: Call<List<FeedContent>>, response: Response<List<FeedContent>>) {
                        // A response outside the 2xx range is reported as fail with its HTTP
                        // message.
                        if (!response.isSuccessful) {
                            listener.fail(Exception(response.message(), Throwable()))
                            return
                        }

                        val response = response.body()
                        // A successful response with a null body calls neither success nor fail.
                        response?.let {
                            L.d("NewArrivalsContentFetcher fetchNewerArticle#onResponse date: ${loadBaseDate.toString()}")
                            listener.success(response)
                        }
                    }
                })
    }

    /**
     * 新着記事の取得・判定処理を行う
     *
     */
    fun taskNewArticle(complete: ContentFetcher.FetchComplete<in Content>, area: Int) {
        fetchNewerArticle(complete, area)
    }
}
