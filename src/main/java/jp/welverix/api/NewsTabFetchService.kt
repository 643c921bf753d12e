/*
 * Fetches news tabs via GET v1/graphql, with the query passed as URL parameters.
 */
package jp.welverix.api

import jp.welverix.model.tabs.NewsTab
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface NewsTabFetchService {

  @GET("v1/graphql")
  fun fetchNewsTabs(@QueryMap params: HashMap<String, String>): Call<List<NewsTab>>
}
