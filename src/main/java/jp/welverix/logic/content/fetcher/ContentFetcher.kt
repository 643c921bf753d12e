/*
 * Loads a feed's content from the server and hands it to a listener. Subclasses implement fetch
 * and call fetchContent, which builds the API client with the feed's Gson and runs all of the
 * feed's server queries on the IO dispatcher, inside a scope tied to the main thread. The merged
 * result is delivered on the main thread. Any exception goes to retryFetch, which restarts the
 * whole fetch after socket timeouts while retries remain and otherwise reports the failure.
 */
package jp.welverix.logic.content.fetcher

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import jp.welverix.api.ApiClient
import jp.welverix.api.ContentFetchService
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.PostRequestInfo
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.Feed
import jp.welverix.util.L

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ContentFetcher<T : Content> (val context : Context) {

    /**
     * Parent job shared by every fetch coroutine this instance launches.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    public abstract fun fetch(feed : Feed, forceUpdate : Boolean, completeListener: FetchComplete<T>)

    /**
     * The Gson created here is passed along and reused by every retry of this fetch.
     */
    internal fun fetchContent(feed : Feed, listener : FetchComplete<CommonContent>, maxRetryCount: Int = MAX_RETRY_COUNT) {
        fetchContent(feed, feed.createGson(), listener, maxRetryCount)
    }

    private fun fetchContent(feed : Feed, gson : Gson, listener : FetchComplete<CommonContent>, maxRetryCount: Int = MAX_RETRY_COUNT) {
        val api = ApiClient.build("https://api.example/", gson, ContentFetchService::class.java)
        val queries = feed.createServerQueries()

        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Requests run one after another; the first failed response aborts the rest
                    val contents = queries
                        .map {
                            // Both request kinds call fetchCommonContent with the request's param.
                            val response = when (it) {
                                is PostRequestInfo -> api.fetchCommonContent(it.param)
                                is GetRequestInfo -> api.fetchCommonContent(it.param)
                            }
                            if (!response.isSuccessful) {
                                // The message is the error body text, or null if there is none.
                                // Throwing sends it to retryFetch like a network error.
                                throw Exception(response.errorBody()?.string())
                            }
                            // A null body is dropped by filterNotNull. The list bodies are then
                            // flattened into one list in query order.
                            response.body()
                        }
                        .filterNotNull()
                        .flatten()
                    withContext(Dispatchers.Main) {
                        L.d(javaClass.simpleName, "fetch success")
                        listener.success(contents)
                    }
                } catch (e : Exception) {
                    retryFetch(feed, gson, listener, maxRetryCount, e)
                }
            }
        }
    }

    /**
     * With the default count of 4, repeated timeouts give attempts with counts 4, 3, 2, 1 and 0.
     * That is five tries, and the fifth timeout reaches listener.fail.
     */
    suspend fun retryFetch(feed : Feed, gson: Gson, listener : FetchComplete<CommonContent>, maxRetryCount: Int, e: Exception) {
        L.d(javaClass.simpleName, "exception : ${e.message}")
        when (e) {
            is SocketTimeoutException -> {
                if (maxRetryCount > 0) {
                    // A retry reruns every query, not only the one that timed out, and reports to
                    // the same listener.
                    fetchContent(feed, gson, listener, maxRetryCount-1)
                    return
                }
            }
            is UnknownHostException -> {
                // not reported to Crashlytics
            }
            is ConnectException, is SSLHandshakeException -> {
                // Connection and SSL handshake failures are recorded here before the listener is
                // told.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        // Reached by every non-timeout exception, and by a timeout once the count is zero.
        withContext(Dispatchers.Main) {
            listener.fail(e)
        }
    }

    /**
     * Both callbacks are called on the main dispatcher.
     */
    interface FetchComplete<in T : Content> {
        fun fail(e : Exception)
        fun success(contents : List<T>)
    }

    companion object {
        private const val MAX_RETRY_COUNT = 4
    }
}
