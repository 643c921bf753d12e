/*
 * Builds a media native card whose thumbnail is an optional url. Every path ends in the first
 * constructor, which hands the common fields to NativeAppContent, then stores the thumbnail and a
 * share line fixed at construction. The other two constructors fill those fields from existing
 * content or from a push.
 */
package jp.welverix.model.content

import java.util.Date

import jp.welverix.model.ImageInfo
import jp.welverix.model.push.Push

class MediaNativeAppContent : NativeAppContent {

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
            urlString: String? = null
    ) : super(
            uid,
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
            tabIds
    ) {
        this.thumbnailUrl = urlString
        // text has no getter, so it must be assigned here; unlike the earthquake card, it is
        // computed only once.
        this.text = "$title https://share.example/$uid #WelveRix"
    }

    /**
     * Topics are always empty. Unlike the earthquake card there is no lifeline branch, so a type
     * that matches none of the checks gets フィード.
     */
    constructor(
            commonContent: CommonContent,
            description: String,
            tabIds: List<Int>,
            url: String?
    ) : this(
            commonContent.uid,
            commonContent.title,
            commonContent.date,
            emptyList(),
            if (commonContent is TrendFeedContent) {
                // The first matching type wins; for example, a BreakingFeedContent gets 速報枠.
                Placement.話題枠
            } else if (commonContent is BreakingFeedContent) {
                Placement.速報枠
            } else if (commonContent is PushFeedContent) {
                Placement.通知記事
            } else if (commonContent is FlashFeedContent) {
                Placement.新着
            } else if (commonContent is WarningContent) {
                Placement.警報枠
            } else {
                Placement.フィード
            },
            Native.ContentType.Media,
            description,
            commonContent.publisher,
            commonContent.advertiser,
            ImageInfo(),
            NativeType.Media,
            tabIds,
            url
    )

    /**
     * A push becomes a 通知 card whose thumbnail is push.imageUrl, with an empty description and
     * advertiser.
     */
    constructor(push: Push) : this(
            push.id,
            push.message,
            push.sentAt,
            push.topics,
            Placement.通知,
            Native.ContentType.Media,
            "",
            push.publisher,
            "",
            ImageInfo(),
            NativeType.Media,
            push.tabs,
            push.imageUrl)

    override val text: String

    /**
     * Stays null when the first constructor is called without a url.
     */
    var thumbnailUrl: String? = null
}
