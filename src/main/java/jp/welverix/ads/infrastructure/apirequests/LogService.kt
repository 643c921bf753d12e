/*
 * Declares a Retrofit POST to the logs endpoint that sends a ready-made request body.
 */
package jp.welverix.ads.infrastructure.apirequests

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface LogService {

    @POST("logs")
    fun send(@Body body: RequestBody): Call<ResponseBody>
}
