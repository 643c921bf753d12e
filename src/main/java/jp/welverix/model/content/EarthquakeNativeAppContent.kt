/*
 * Builds an owned native card for earthquake content that keeps a link in earthquakeUrl. Every
 * path ends in the first constructor, which hands the common fields to NativeAppContent and sets
 * earthquakeUrl. The other two constructors fill those fields from existing content or from a
 * push.
 */
package jp.welverix.model.content

import java.util.Date

import jp.welverix.model.ImageInfo
import jp.welverix.model.push.Push

class EarthquakeNativeAppContent : NativeAppContent {

    constructor(
            uid: String,
            title: String,
            date: Date,
            topics: List<String>,
            placement: Placement,
            type: Native.ContentType,
            description: String,
            publisher: String,
            advertiser: String,
            headerImageInfo: ImageInfo,
            nativeType: NativeType,
            tabIds: List<Int>,
            earthquakeUrl: String
    ) : super(uid,
            title,
            date,
            topics,
            placement,
            type,
            description,
            publisher,
            advertiser,
            headerImageInfo,
            nativeType,
            tabIds) {
        // earthquakeUrl has no initializer, so this assignment is the only place it gets a value;
        // both other constructors must delegate here.
        this.earthquakeUrl = earthquakeUrl
    }

    /**
     * Topics are always empty and the header image is a fresh ImageInfo. The url is taken from a
     * FeedContent or an EarthquakeWarningContent; for any other type it is empty.
     */
    constructor(
            commonContent: CommonContent,
            description: String,
            tabIds: List<Int>,
            nativeType: NativeType
    ) : this(commonContent.uid,
            commonContent.title,
            commonContent.date,
            emptyList(),
            if (commonContent is TrendFeedContent) {
                // The first matching type wins, so branch order decides the placement. For
                // example, a FlashFeedContent gets 新着, and lifeline or warning feed items reach
                // their branch only if no earlier check matched.
                Placement.話題枠
            } else if (commonContent is BreakingFeedContent) {
                Placement.速報枠
            } else if (commonContent is PushFeedContent) {
                Placement.通知記事
            } else if (commonContent is FlashFeedContent) {
                Placement.新着
            } else if (commonContent is WarningContent) {
                Placement.警報枠
            } else if (commonContent is LifelineFeedContent || commonContent is WarningFeedContent) {
                // These types get the placement returned by Placement.createLifeline for this
                // content; unmatched types fall through to フィード.
                Placement.createLifeline(commonContent)
            } else {
                Placement.フィード
            },
            Native.ContentType.Owned,
            description,
            commonContent.publisher,
            commonContent.advertiser,
            ImageInfo(),
            nativeType,
            tabIds,
            when (commonContent) {
                is FeedContent -> commonContent.url
                is EarthquakeWarningContent -> commonContent.url
                else -> ""
            })

    /**
     * A push becomes a 通知 card with an empty description and advertiser, and takes its link from
     * push.url.
     */
    constructor(push: Push) : this(push.id,
            push.message,
            push.sentAt,
            push.topics,
            Placement.通知,
            Native.ContentType.Owned,
            "",
            push.publisher,
            "",
            ImageInfo(),
            NativeType.Owned,
            push.tabs,
            push.url)

    /**
     * The share line is rebuilt from title and uid on every read.
     */
    override val text: String
        get() = "$title https://share.example/$uid #WelveRix"

    val earthquakeUrl: String
}
