/*
 * Posts a prebuilt feedback body to v1/graphql, returning the raw response.
 */
package jp.welverix.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackService {
  @POST("v1/graphql")
  fun send(@Body body: RequestBody): Call<ResponseBody>
}
