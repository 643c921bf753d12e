package jp.welverix.logic.map

import com.google.gson.Gson
import jp.welverix.api.ApiClient

/**
 * Builds the map server's Retrofit service over the app's shared client.
 */
class MapApiClient {
    fun <T> build(url: String, gson: Gson, instanceClass: Class<T>): T =
        ApiClient.build(url, gson, instanceClass)
}
