/*
 * Sends a GraphQL body to v1/graphql and expects the reply as a list of City.
 */
package jp.welverix.api

import jp.welverix.model.City
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 郵便番号から市区町村をよむだけのService
 */
interface ZipCodeService {

  @POST("v1/graphql")
  fun convert(@Body body: RequestBody): Call<List<City>>
}
