/*
 * Retrofit interface for content endpoints. Three members hit v1/graphql: common and app content
 * via a query-string map, and common content again via a POST body. The fourth, fetchFeed, lists
 * feed items from 1/classes/server and returns a Call that the caller must execute or enqueue.
 */
package jp.welverix.api

import jp.welverix.model.content.AppContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.FeedContent
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * News記事一覧取得Service
 */
interface ContentFetchService {

  @GET("v1/graphql")
  suspend fun fetchCommonContent(
      @QueryMap params: HashMap<String, String>
  ): Response<List<CommonContent>>

  @GET("v1/graphql")
  suspend fun fetchAppContent(
      @QueryMap params: HashMap<String, String>
  ): Response<List<AppContent>>

  /**
   * With encoded = true, Retrofit sends where as given, so the caller must pass an already
   * URL-encoded filter.
   */
  @GET("1/classes/server")
  fun fetchFeed(
      @Query(value = "order") order: String = "-createdAt",
      @Query(value = "limit") limit: Int,
      @Query(value = "where", encoded = true) where: String
  ): Call<List<FeedContent>>

  @POST("v1/graphql")
  suspend fun fetchCommonContent(
      @Body body: RequestBody
  ): Response<List<CommonContent>>
}
