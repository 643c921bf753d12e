/*
 * Loads the pages of one feed and reports the results on the default EventBus. A merger is chosen
 * once, from the feed's type or, for multi feeds, from its tab. Each successful fetch is merged,
 * then the feed's page counter advances, and an event is posted whose kind depends on the feed
 * type and the new page number. Fetch failures post error events instead. refresh resets the feed
 * and gives the saved location or train codes to feeds that accept them.
 */
package jp.welverix.logic.content

import android.content.Context

import java.util.Date

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.logic.content.fetcher.ContentFetcher
import jp.welverix.logic.content.merger.BreakingContentMerger
import jp.welverix.logic.content.merger.CampaignContentMerger
import jp.welverix.logic.content.merger.ContentMerger
import jp.welverix.logic.content.merger.IndexContentMerger
import jp.welverix.logic.content.merger.LifelineContentMerger
import jp.welverix.logic.content.merger.MediaContentMerger
import jp.welverix.logic.content.merger.ScheduleContentMerger
import jp.welverix.logic.content.merger.SequenceContentMerger
import jp.welverix.logic.content.merger.TimelineContentMerger
import jp.welverix.logic.content.merger.TrainContentMerger
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.events.ArticleFetchErrorEvent
import jp.welverix.model.events.ContentFetchErrorEvent
import jp.welverix.model.events.FeedMoreLoadEvent
import jp.welverix.model.events.FeedRefreshEvent
import jp.welverix.model.events.SequenceFeedMoreLoadEvent
import jp.welverix.model.events.SequenceFeedRefreshEvent
import jp.welverix.model.events.SequenceFetchErrorEvent
import jp.welverix.model.events.SingleFeedMoreLoadEvent
import jp.welverix.model.events.SingleFeedRefreshEvent
import jp.welverix.model.tabs.BreakingFeed
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.LifelineFeed
import jp.welverix.model.tabs.LocationChange
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.ScheduleFeed
import jp.welverix.model.tabs.SequenceFeed
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import jp.welverix.model.tabs.TrainChange
import jp.welverix.model.tabs.TrainFeed
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.TrainCodeUtils

import org.greenrobot.eventbus.EventBus

class ContentManager(private val context: Context, private val feed: Feed) : ContentLoader {
    /**
     * fetch passes only the feed and listener on to fetchContent; the force flag does not reach
     * it.
     */
    private val fetcher: ContentFetcher<CommonContent> =   object : ContentFetcher<CommonContent>(context) {
        override fun fetch(feed: Feed, force: Boolean, listener: FetchComplete<in CommonContent>) {
            fetchContent(feed, listener)
        }
    }

    /**
     * Fixed at construction from the constructor's feed, with a new AlreadyReadManager for each
     * merger. Neither when has an else branch, so a new feed subtype needs a branch here.
     */
    private val merger: ContentMerger<Content> =
        when (feed) {
            is SingleFeed -> {
                when (feed) {
                    is BreakingFeed -> {
                        BreakingContentMerger(context, AlreadyReadManager(context))
                    }
                    is LifelineFeed -> {
                        LifelineContentMerger(context, AlreadyReadManager(context))
                    }
                    is SequenceFeed -> {
                        SequenceContentMerger(context, AlreadyReadManager(context))
                    }
                    is ScheduleFeed -> {
                        ScheduleContentMerger(context, AlreadyReadManager(context))
                    }
                    is TrainFeed -> {
                        TrainContentMerger(context, AlreadyReadManager(context))
                    }
                }
            }
            is MultiFeed -> {
                // The Overall tab is matched by id before the type is checked, so it uses the
                // index merger whatever its tab type.
                when (feed.newsTab.id) {
                    Tab.Overall.id -> {
                        IndexContentMerger(context, AlreadyReadManager(context))
                    }
                    else -> {
                        when (feed.newsTab.type) {
                            TabType.MEDIA -> {
                                MediaContentMerger(context, AlreadyReadManager(context))
                            }
                            TabType.CAMPAIGN -> {
                                CampaignContentMerger(context, AlreadyReadManager(context))
                            }
                            else -> {
                                TimelineContentMerger(context, AlreadyReadManager(context))
                            }
                        }
                    }
                }
            }
        }

    /**
     * Runs after tabPaging, so currentPage is already incremented: 1 posts a refresh event, larger
     * values post a more-load event, and 0 posts an error event carrying a zero-results message.
     * Each feed family has its own event classes, keyed by newsTab or tabId.
     */
    private fun notifyFetchedArticles(contents: ArrayList<Content>) {
        L.d("notifyFetchedArticles:size=${contents.size}, currentPage=${feed.currentPage}")
        when (feed) {
            is MultiFeed -> {
                when (feed.currentPage) {
                    // エラー処理
                    0 -> ArticleFetchErrorEvent(Exception("リクエストは正常だが0件"), feed.newsTab).also(EventBus.getDefault()::post)
                    1 -> FeedRefreshEvent(contents, feed.newsTab).also(EventBus.getDefault()::post)
                    else -> FeedMoreLoadEvent(contents, feed.newsTab).also {
                        // The flag is cleared before the more-load event is posted.
                        feed.needRefresh = false
                        EventBus.getDefault().post(it)
                    }
                }
            }
            is SingleFeed -> {
                when (feed) {
                    is SequenceFeed, is ScheduleFeed -> {
                        when (feed.currentPage) {
                            // エラー処理
                            0 -> SequenceFetchErrorEvent(Exception("リクエストは正常だが0件"), feed.tabId).also(EventBus.getDefault()::post)
                            1 -> SequenceFeedRefreshEvent(contents, feed.tabId).also(EventBus.getDefault()::post)
                            else -> SequenceFeedMoreLoadEvent(contents, feed.tabId).also {
                                feed.needRefresh = false
                                EventBus.getDefault().post(it)
                            }
                        }
                    }
                    is BreakingFeed, is LifelineFeed, is TrainFeed -> {
                        when (feed.currentPage) {
                            // エラー処理
                            0 -> ContentFetchErrorEvent(Exception("リクエストは正常だが0件"), feed.tabId).also(EventBus.getDefault()::post)
                            1 -> SingleFeedRefreshEvent(contents, feed.tabId).also(EventBus.getDefault()::post)
                            else -> SingleFeedMoreLoadEvent(contents, feed.tabId).also {
                                feed.needRefresh = false
                                EventBus.getDefault().post(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only advances the page counter, so a counter of 1 before a fetch becomes 2 and the result is
     * reported as a more-load.
     */
    private fun tabPaging(feed: Feed, date: Date?) {
        feed.run {
            currentPage++
        }
    }

    /**
     * The parameter shadows the constructor's feed. Merging, paging and failure events use the
     * parameter, while notifyFetchedArticles and the merger choice follow the constructor's feed,
     * so callers must pass that same feed.
     */
    override fun load(feed: Feed, force: Boolean) {
        fetcher.fetch(feed, force, object : ContentFetcher.FetchComplete<Content> {
            override fun fail(e: Exception) {
                L.e(e.message.orEmpty())
                when (feed) {
                    is MultiFeed -> {
                        ArticleFetchErrorEvent(e, feed.newsTab).also(EventBus.getDefault()::post)
                    }
                    is SingleFeed -> {
                        ContentFetchErrorEvent(e, feed.tabId).also(EventBus.getDefault()::post)
                    }
                }
            }

            override fun success(contents: List<Content>) {
                // The date comes from the first item only when that item is CommonContent, and it
                // is null for an empty list.
                val date = contents.firstOrNull()?.let { first ->
                    first as? CommonContent
                }?.date

                // Paging must come after merging and before the notification, because
                // notifyFetchedArticles picks its event from the incremented page count.
                val mergedContents = merger.merge(feed, contents)

                tabPaging(feed, date)
                notifyFetchedArticles(mergedContents as ArrayList<Content>)
            }
        })
    }

    override fun refresh() {
        // The feed's own refresh runs first. Saved location and train codes then go to feeds
        // implementing LocationChange or TrainChange, and a feed implementing both gets both.
        feed.refresh()

        if (feed is LocationChange) {
            val areaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
            val cityCode = CityCodeUtils.currentCityCodeFillCapital(context)
            (feed as LocationChange).locationChange(areaCode, cityCode)
        }
        if (feed is TrainChange) {
            val trainCodes = TrainCodeUtils.currentTrainCodes(context)
            (feed as TrainChange).trainChange(trainCodes)
        }

    }

    override fun search() {

    }
}
