/*
 * Fetches related content for a uid from a remote content service and returns it through a
 * callback with ads spliced in. fetchContent builds the service and query, runs the request on the
 * IO dispatcher inside a coroutine on the main scope, then passes a successful body through
 * mergeAdContent, which calls insertAd once per fixed position. Success, an HTTP error and a
 * thrown exception each end in a listener call on the main dispatcher, with an empty list and an
 * Exception in the two failure cases.
 */
package jp.welverix.logic.content.fetcher

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.ArrayList

import jp.welverix.api.ApiClient
import jp.welverix.api.ContentFetchService
import jp.welverix.api.deserializer.FeedContentDeserializer
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.content.CommonContent
import jp.welverix.model.graphql.RelatedContentQuery
import jp.welverix.util.Const
import jp.welverix.util.L

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RelatedContentFetcher {

    /**
     * Parent of every coroutine launched by scope; cancelling it cancels any fetch still in
     * progress.
     */
    val job = Job()
    val scope = CoroutineScope(Dispatchers.Main + job)

    private val relatedContentQuery = RelatedContentQuery()
    /**
     * Responses are parsed with the ISO 8601 date format, and FeedContentDeserializer is
     * registered for any List target type, which is how the response body is turned into a list of
     * CommonContent.
     */
    private val gson : Gson = GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
        .registerTypeAdapter(
            List::class.java, FeedContentDeserializer()
        ).create()

    fun fetchContent(
        uid: String,
        listener: (contents: List<CommonContent>, error: Exception?) -> Unit
    ) {
        val service =
            ApiClient.build(
                "https://api.content-host.example/",
                gson,
                ContentFetchService::class.java
            )

        val query = relatedContentQuery.content(uid)
        // Catches anything thrown in the launched coroutine, such as a failure of the IO call, and
        // reports it as an empty list plus an Exception wrapping the cause.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            L.e(this.javaClass.simpleName, "catch unhandle exception : ${throwable.message}")

            listener(ArrayList(), Exception(throwable.message, throwable))
        }

        scope.launch(exceptionHandler) {
            // The request runs on the IO dispatcher and the result returns to the main dispatcher,
            // so the listener is called on the main thread.
            val response = withContext(Dispatchers.IO) {
                service.fetchCommonContent(query)
            }

            when {
                response.isSuccessful -> {
                    // A successful response with a null body is treated as an empty list, so the
                    // listener is still called for that case.
                    val result = mergeAdContent(ArrayList(response.body() ?: listOf()))
                    L.d(
                        this.javaClass.simpleName,
                        "返却件数: ${result.size}件, result: $result"
                    )

                    listener(result, null)
                }

                !response.isSuccessful -> {

                    L.e(
                        this.javaClass.simpleName,
                        "code:${response.code()}, message: ${response.message()}"
                    )

                    // The HTTP status code is only logged; the Exception passed on carries just
                    // the response message.
                    listener(
                        ArrayList(),
                        Exception(response.message(), Throwable())
                    )
                }
            }
        }
    }

    internal fun mergeAdContent(originContents: ArrayList<CommonContent>): List<CommonContent> {
        // Positions are applied in order to the growing list, so each later index already counts
        // the ads placed before it: with 10 items, ads go in at 1 and 9 (size becomes 12) and 17
        // is skipped.
        val adPositions = listOf(1, 9, 17, 25, 32)
        adPositions.forEach { position ->
            insertAd(originContents, position)
        }
        return originContents
    }

    private fun insertAd(
        originContents: ArrayList<CommonContent>,
        position: Int
    ) {
        // AdPositionの位置に挿入
        if (originContents.size <= position) {
            L.e(this.javaClass.simpleName, "記事がない or コンテンツサイズが足りない")
            return
        }

        // A null ad means nothing is inserted here, so the later positions then index a list that
        // was not shifted by this one.
        val mediationRelatedAds = MediationAdsManager.mediationAdForRelatedFeed()
        if (mediationRelatedAds != null) {
            // The ad takes the date of the item it pushes down at that index.
            mediationRelatedAds.date = originContents[position].date
            originContents.add(position, mediationRelatedAds)
        }
    }
}
