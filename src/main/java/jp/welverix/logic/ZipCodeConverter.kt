/*
 * Converts zip codes to city codes through an asynchronous Retrofit call and reports exactly one
 * outcome per call to the listener. convert builds a Gson with ZipCodeDeserializer for lists and a
 * fresh service each time, then reduces the response to codes.
 */
package jp.welverix.logic

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.ApiClient
import jp.welverix.api.ZipCodeDeserializer
import jp.welverix.api.ZipCodeService
import jp.welverix.model.City
import jp.welverix.model.graphql.ZipCodeQuery
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ZipCodeConverter {
    interface ConvertListener {
        fun onSuccess(codes: List<String>)
        fun onFailure(error: Error)
    }

    fun convert(zipCodes: List<String>, listener: ConvertListener) {
        val gson: Gson = GsonBuilder()
                .registerTypeAdapter(List::class.java, ZipCodeDeserializer())
                .create()
        val service = ApiClient.build("https://api.app.example/", gson, ZipCodeService::class.java)
        val call = service.convert(ZipCodeQuery().create(zipCodes))
        call.enqueue(object : Callback<List<City>?> {
            override fun onResponse(call: Call<List<City>?>, response: Response<List<City>?>) {
                if (!response.isSuccessful) {
                    listener.onFailure(Error("Request is not successful ${response.errorBody()}"))
                    return
                }

                val body = response.body()
                if (body == null) {
                    listener.onFailure(Error("Response is null"))
                    return
                }
                // Null cities and null codes are dropped. For example, [null, a city with code
                // 13101] gives [13101].
                val codes = body.mapNotNull { it?.code }
                val isEmpty = codes.isEmpty()
                // An empty result, including an empty body list, is reported as a failure rather
                // than as onSuccess with no codes.
                if (isEmpty) {
                    listener.onFailure(Error("ZipCode is invalid  $zipCodes"))
                }
                if (isEmpty) return
                listener.onSuccess(codes)
            }

            // Transport errors are wrapped in Error, so the listener receives one failure type.
            override fun onFailure(call: Call<List<City>?>, t: Throwable) {
                listener.onFailure(Error(t))
            }
        })
    }
}
