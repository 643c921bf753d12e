/*
 * Creates Retrofit service implementations against one base URL. They share one OkHttp client
 * whose connect, read and write timeouts all use the same millisecond value. They also share a
 * Gson that decodes AdEntity through AdEntitySerializer.
 */
package jp.welverix.ads.infrastructure.apirequests

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.ads.infrastructure.realm.entites.AdEntity
import jp.welverix.api.ApiClient
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class WelveRixAdsClient(
    private val baseUrl: String = ApiClient.serverUrl("https://api.ads.example/"),
    timeout: Long = 10_000L
) {
    private val client: OkHttpClient
    private val gson: Gson

    init {
        client = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()

        gson = GsonBuilder()
            .registerTypeAdapter(AdEntity::class.java, AdEntitySerializer)
            .create()
    }

    /**
     * Callers may pass their own Gson or client, and each call builds a new Retrofit instance
     * before creating the service.
     */
    fun <T: Any> build(klass: Class<T>, gson: Gson = this.gson, client: OkHttpClient = this.client): T =
        build(gson, client).create(klass)

    private fun build(gson: Gson, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
}
