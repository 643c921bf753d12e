/*
 * Posts a prebuilt installation body to v1/graphql, returning the raw response.
 */
package jp.welverix.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface InstallationService {

  @POST("v1/graphql")
  fun upsert(@Body body: RequestBody): Call<ResponseBody>
}
