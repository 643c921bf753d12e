/*
 * Fetches app content for a list of uids by sending a query body built by AppContentQuery to a
 * content service, with Gson set for ISO 8601 dates and a custom List deserializer. fetchContent
 * starts a coroutine on the main dispatcher and runs the service call on IO. It reports either the
 * list with a null error or an empty list with an Exception.
 */
package jp.welverix.logic.content.fetcher

import com.google.gson.GsonBuilder
import jp.welverix.api.ApiClient
import jp.welverix.api.ContentFetchService
import jp.welverix.api.deserializer.AppContentDeserializer
import jp.welverix.model.content.AppContent
import jp.welverix.model.graphql.AppContentQuery
import jp.welverix.util.Const
import jp.welverix.util.L
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppContentFetcher {
    /**
     * Parent job shared by every coroutine this fetcher launches.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val appContentQuery = AppContentQuery()
    private val gson = GsonBuilder()
            .setDateFormat(Const.DATE_FORMAT_ISO_8601)
            .registerTypeAdapter(List::class.java, AppContentDeserializer())
            .create()

    /**
     * The listener is called once per request: with the decoded list and null, or with an empty
     * list and an error.
     */
    fun fetchContent(uids: List<String>, listener: (List<AppContent>, Exception?) -> Unit) {
        val service =
                ApiClient.build(url = "https://api.contentservice.example/", gson = gson, instanceClass = ContentFetchService::class.java)
        val body = appContentQuery.requestBody(uids)
        // Anything thrown inside the launched coroutine, including from the service call, ends
        // here as an empty list plus a wrapping Exception.
        val handler = CoroutineExceptionHandler { context, throwable ->
            L.e(this::class.java.simpleName, throwable.message, throwable)
            listener.invoke(
                    arrayListOf(),
                    Exception(throwable.message, throwable))
        }
        scope.launch(handler) {
            // Moves the service call onto the IO dispatcher so it does not hold the main thread.
            val response = withContext(Dispatchers.IO) { service.fetchAppContent(body) }
            if (response.isSuccessful) {
                // A successful response with a null body is treated as an empty list, so the
                // listener is still called for that case.
                val articles = response.body() ?: arrayListOf()
                L.d(this::class.java.simpleName, "response: articles=$articles")
                withContext(Dispatchers.Main) { listener.invoke(articles, null) }
            } else {
                // For an unsuccessful response, the status message is used both as log text and as
                // the error message, and a blank Throwable is the cause.
                L.e(this::class.java.simpleName, response.message())
                withContext(Dispatchers.Main) {
                    listener.invoke(
                            arrayListOf(), Exception(
                            response.message(),
                            Throwable()
                    )
                    )
                }
            }
        }
    }
}
