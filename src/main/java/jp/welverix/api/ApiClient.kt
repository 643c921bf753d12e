package jp.welverix.api

import com.google.gson.Gson
import jp.welverix.model.Installation
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services of the app's own servers over one shared OkHttpClient.
 */
object ApiClient {
    private const val TIMEOUT_SECONDS = 10L

    /**
     * A base URL such as http://127.0.0.1:8080/; when set, it takes the place of the
     * https://<host>/ part of every base URL given to build.
     */
    private const val SERVER_PROPERTY = "welverix.server"

    /**
     * Replaced by initClient, which start-up runs on a background thread; until then build uses
     * a client without the ad id header.
     */
    @Volatile
    private var client: OkHttpClient = createClient(null)

    /**
     * Builds the shared client; every request then carries the ad id (when there is one).
     */
    fun initClient(adId: String) {
        client = createClient(adId)
    }

    private fun createClient(adId: String?): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        if (!adId.isNullOrEmpty()) {
            builder.addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header(Installation.AD_ID.keyName, adId).build())
            }
        }
        return builder.build()
    }

    /**
     * url must end with '/' or Retrofit rejects it.
     */
    fun <T> build(url: String, gson: Gson, instanceClass: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(serverUrl(url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(instanceClass)

    fun <T> build(url: String, instanceClass: Class<T>): T = build(url, Gson(), instanceClass)

    /**
     * Puts the base URL of the welverix.server property in place of the https://<host>/ part of
     * url, keeping any path after the host; without the property url stands as given.
     */
    fun serverUrl(url: String): String {
        val server = System.getProperty(SERVER_PROPERTY)
        if (server.isNullOrEmpty()) return url
        return url.replaceFirst(Regex("^https://[^/]+/"), server.trimEnd('/') + "/")
    }
}
