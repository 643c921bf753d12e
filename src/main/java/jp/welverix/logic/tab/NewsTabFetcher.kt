/*
 * Requests news tabs from the server asynchronously and reports them through a callback. A Gson
 * instance with an ISO 8601 date format and a List deserializer turns the response into NewsTab
 * objects. The query object builds the request from the requested tab types, and Retrofit's
 * enqueue delivers the outcome. The listener receives either the parsed list with a null error or
 * an empty list with an exception.
 */
package jp.welverix.logic.tab

import com.google.gson.GsonBuilder

import jp.welverix.api.ApiClient
import jp.welverix.api.NewsTabFetchService
import jp.welverix.api.deserializer.NewsTabDeserializer
import jp.welverix.model.graphql.NewsTabQuery
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.Const
import jp.welverix.util.L

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsTabFetcher {
    private val newsTabQuery = NewsTabQuery()

    private val gson = GsonBuilder()
            .setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(List::class.java, NewsTabDeserializer())
            .create()

    fun fetchContent(tabTypes: List<TabType>, listener: (newsTabs: List<NewsTab>, e: Exception?) -> Unit) {
        // A new API client is built on every call, and it parses with the shared Gson instance.
        val newsTabApi = ApiClient.build("https://api.service.example/", gson, NewsTabFetchService::class.java)

        newsTabApi.fetchNewsTabs(newsTabQuery.content(tabTypes)).enqueue(object : Callback<List<NewsTab>> {
            override fun onFailure(call: Call<List<NewsTab>>, t: Throwable) {
                L.d(this::class.java.simpleName + " fetchContent#onFailure t: " + t + ", " + t.message)
                // Network and parsing failures arrive here; the listener gets an empty list and an
                // exception that has the throwable as its cause.
                listener(ArrayList<NewsTab>(), Exception(t.message, t))
            }

            override fun onResponse(call: Call<List<NewsTab>>, response: Response<List<NewsTab>>) {
                when (response.isSuccessful) {
                    false -> {
                        L.d(response.message())
                        // Non-2xx responses use the HTTP status message as the exception text.
                        listener(ArrayList<NewsTab>(), Exception(response.message(), Throwable()))
                    }
                    else -> response.body()?.let {
                        L.d("")
                        listener(it, null)
                    }
                }
            }
        })
    }
}
