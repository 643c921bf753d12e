/*
 * Posts a GraphQL body to v1/graphql and returns the reply as an unparsed JsonElement.
 */
package jp.welverix.api

import com.google.gson.JsonElement
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SubscriptionService {
  @POST("v1/graphql")
  fun fetch(@Body body: RequestBody): Call<JsonElement>
}
