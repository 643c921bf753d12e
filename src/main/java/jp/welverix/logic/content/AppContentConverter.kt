/*
 * Maps the app's content models (train, warning and feed items, and push payloads) onto the
 * AppContent subtypes used to show or open them. The public create overloads dispatch on the
 * runtime type of their argument. Feed items and pushes split first into web and native, and
 * native ones are further sorted by NativeType or by tab ids. Both native paths can fall back to
 * parsing the item URL, where an earthquake path on the service host gives earthquake content and
 * anything else gives owned content. No state is kept between calls.
 */
package jp.welverix.logic.content

import java.net.MalformedURLException
import java.net.URL

import jp.welverix.model.ImageInfo
import jp.welverix.model.content.AppContent
import jp.welverix.model.content.CampaignNativeAppContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.CoronaAppContent
import jp.welverix.model.content.EarthquakeNativeAppContent
import jp.welverix.model.content.EarthquakeWarningContent
import jp.welverix.model.content.EvacuationWarningContent
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.LaunchAppContent
import jp.welverix.model.content.MediaNativeAppContent
import jp.welverix.model.content.Native
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.content.NativeType
import jp.welverix.model.content.OwnedNativeAppContent
import jp.welverix.model.content.TrainContent
import jp.welverix.model.content.TrainNativeAppContent
import jp.welverix.model.content.TrainWarningContent
import jp.welverix.model.content.WarningContent
import jp.welverix.model.content.Web
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.push.Push
import jp.welverix.model.tabs.Tab
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.Const
import jp.welverix.util.L

class AppContentConverter {
    /**
     * Smart casts route each branch to the matching overload; items already of type AppContent
     * pass through unchanged, and any other Content gives null.
     */
    fun create(content: Content): AppContent? {
        return when (content) {
            is TrainContent -> create(content)
            is WarningContent -> create(content)
            is FeedContent -> create(content)
            is AppContent -> content
            else -> null
        }
    }

    fun create(trainContent: TrainContent): AppContent {
        val title = trainContent.title
        // Strip a leading 【...】 label from the title
        val replacedTitle = title.replace("^(【[^】]+】)".toRegex(), "")
        // The pattern is anchored and matches a single label, so "【A】【B】Title" becomes "【B】Title",
        // while an empty "【】" or a title without a leading label stays as it is.
        return TrainNativeAppContent(trainContent, replacedTitle)
    }

    fun create(warningContent: WarningContent): AppContent? {
        // Tab lists here are fixed rather than taken from the item, and evacuation warnings get
        // empty description and thumbnail strings.
        return when (warningContent) {
            is TrainWarningContent -> TrainNativeAppContent(warningContent)
            is EarthquakeWarningContent -> EarthquakeNativeAppContent(warningContent, warningContent.description, listOf(Tab.Overall.id), NativeType.Owned)
            is EvacuationWarningContent -> OwnedNativeAppContent(warningContent, "", listOf(Tab.Overall.id, Tab.PushHistory.id), "", NativeType.Evacuation)
            else -> null
        }
    }

    fun create(feedContent: FeedContent): AppContent? {
        val isNative = feedContent.isNative
        // Web items get the page URL, the mobile URL (or an empty string when it is absent) and a
        // web type chosen by the enum name of the feed type; native items may give null.
        return if (!isNative) {
            WebAppContent(feedContent, feedContent.url, feedContent.mobileUrl ?:"", Web.ContentType.determineType(feedContent.type.name))
        } else {
            createNativeAppContent(feedContent)
        }
    }

    private fun createNativeAppContent(content: FeedContent): NativeAppContent? {
        // The when has no else branch, so every new NativeType value needs a branch here.
        return when (content.nativeType) {
            NativeType.Unknown, NativeType.Train -> null
            NativeType.Owned -> {
                // Only a malformed URL makes the URL check return null, and then a plain
                // NativeAppContent of Unknown type with an empty ImageInfo is used instead.
                createEarthquakeOrOwnedNativeAppContent(content.url, null, content)
                        ?: NativeAppContent(content, Native.ContentType.Unknown, content.description ?: "", ImageInfo(), NativeType.Unknown)
            }
            NativeType.Evacuation, NativeType.Nordot -> {
                OwnedNativeAppContent(content, content.description ?: "", content.tabs, content.thumbnailUrl, content.nativeType)
            }
            NativeType.Media -> {
                MediaNativeAppContent(content, content.description ?: "", content.tabs, content.thumbnailUrl)
            }
            NativeType.Campaign -> {
                CampaignNativeAppContent(content, content.description ?: "", content.tabs, content.thumbnailUrl)
            }
        }
    }

    fun create(push: Push): AppContent {
        val topics = push.topics
        val scheduleTopics = topics.filter { t -> t.startsWith(SubscribeType.SCHEDULE.topic)}
        val noSchedule = scheduleTopics.isEmpty()
        val isNative = push.isNative

        // The checks run in priority order, so a push with any topic starting with the schedule
        // topic prefix becomes LaunchAppContent even when its URL also starts with the corona
        // prefix; a non-native push whose type string equals the Native enum name becomes train
        // content.
        return if (!noSchedule){
                LaunchAppContent(push)
        } else if (push.url.startsWith(Const.CORONA_LAUNCH_URL)) {
                CoronaAppContent(push)
        } else if (!isNative && push.type == ContentType.Native.name) {
            TrainNativeAppContent(push)
        } else if (isNative) {
            createNativeAppContent(push)
        } else {
            WebAppContent(push)
        }
    }

    private fun createNativeAppContent(push: Push): NativeAppContent {
        return when {
            // Both tests are lower bounds, so an id at or above both constants passes both; the
            // campaign test runs first and wins, and the Train tab counts only when neither bound
            // matches.
            push.tabs.any { it >= Const.CAMPAIGN_TAB_ID } -> {
                CampaignNativeAppContent(push)
            }
            push.tabs.any { it >= Const.MEDIA_TAB_ID } -> {
                MediaNativeAppContent(push)
            }
            push.tabs.contains(Tab.Train.id) -> {
                TrainNativeAppContent(push)
            }
            else -> {
                createEarthquakeOrOwnedNativeAppContent(push.url, push, null)
                        ?: NativeAppContent(push)
            }
        }
    }

    /**
     * When feed content is given, push is ignored; returns null when both are null or the URL
     * cannot be parsed, so the fallback is left to the caller.
     */
    private fun createEarthquakeOrOwnedNativeAppContent(urlString: String, push: Push?, content: FeedContent?): NativeAppContent? {
        return try {
            val url = URL(urlString)
            val host = url.host
            // The path is empty for a URL without one, so it never counts as earthquake; query may
            // be null and is only logged.
            val path = url.path
            val query = url.query
            L.w("AppContentCreator create from FeedContent url: $url, host: $host, path: $path, query: $query")

            when {
                content != null -> {
                    // The constant is compared with url.host, which has no scheme or port. For a
                    // feed item on that host, path /earthquake/123 gives earthquake content and
                    // /earthquake/foreign/1 gives owned content; pushes skip the foreign test.
                    val isEarthquake = host == Const.WELVERIX_WEB_URL && path.startsWith("/earthquake") && !path.contains("foreign")
                    when {
                        isEarthquake -> {
                            createEarthquakeNativeAppContent(content)
                        }
                        else -> {
                            OwnedNativeAppContent(content, content.description ?: "", content.tabs, content.thumbnailUrl, content.nativeType)
                        }
                    }
                }
                push != null -> {
                    val isEarthquake = host == Const.WELVERIX_WEB_URL && path.startsWith("/earthquake")
                    when {
                        isEarthquake -> {
                            createEarthquakeNativeAppContent(push)
                        }
                        else -> {
                            OwnedNativeAppContent(push)
                        }
                    }
                }
                else -> null
            }
        } catch (e: MalformedURLException) {
            L.e(e.localizedMessage)
            null
        }
    }

    private fun createEarthquakeNativeAppContent(push: Push): EarthquakeNativeAppContent {
        return EarthquakeNativeAppContent(push)
    }

    private fun createEarthquakeNativeAppContent(content: FeedContent): EarthquakeNativeAppContent {
        return EarthquakeNativeAppContent(content, content.description ?: "", content.tabs, content.nativeType)
    }
}
