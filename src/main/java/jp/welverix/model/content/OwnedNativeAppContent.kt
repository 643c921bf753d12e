/*
 * Extends NativeAppContent for the company's own articles, adding an optional thumbnail URL and
 * building share text from type. Both secondary constructors pass a default ImageInfo(), so the
 * inherited headerUrl never returns the thumbnail. The CommonContent constructor picks the
 * Placement from the content's class and the ContentType from nativeType, while the Push
 * constructor maps the push.nativeType string.
 */
package jp.welverix.model.content

import jp.welverix.model.ImageInfo
import jp.welverix.model.content.Native.ContentType
import jp.welverix.model.push.Push
import jp.welverix.util.StringUtils
import java.util.Date

/**
 * 自社記事
 */
class OwnedNativeAppContent(
        uid: String,
        title: String,
        date: Date,
        topics: List<String>,
        placement: Placement,
        type: ContentType,
        description: String,
        publisher: String,
        advertiser: String,
        headerImageInfo: ImageInfo,
        nativeType: NativeType,
        tabIds: List<Int>,
        /** サムネイル画像URL */
        var thumbnailUrl: String? = null
        ): NativeAppContent(uid, title, date, topics, placement, type, description, publisher, advertiser, headerImageInfo, nativeType, tabIds) {

    /**
     * Recomputed on every read. For example, title "Rain" and uid "a1" with type Owned give the
     * title, the link ending in a1, and the tag; Evacuation inserts a formatted date instead of
     * the uid, and other types give an empty string.
     */
    override val text: String get() = when (type) {
        ContentType.Evacuation -> "$title ${StringUtils.formatNativeDateString(date)} https://links.example/dl #WelveRix"
        ContentType.Owned, ContentType.Nordot -> "$title https://links.example/$uid #WelveRix"
        else -> ""
    }

    // Commonとしての共通情報を使ってNativeAppContentのインスタンスを生成する
    constructor(commonContent: CommonContent, description: String, tabIds: List<Int>, thumbnailUrl: String?, nativeType: NativeType)
            : this(commonContent.uid, commonContent.title, commonContent.date, listOf(), when (commonContent) {
        is TrendFeedContent -> Placement.話題枠
        is BreakingFeedContent -> Placement.速報枠
        is PushFeedContent -> Placement.通知記事
        is FlashFeedContent -> Placement.新着
        is WarningContent -> Placement.警報枠
        is LifelineFeedContent, is WarningFeedContent -> Placement.createLifeline(commonContent)
        else -> Placement.フィード
    }, when (nativeType) {
        // Evacuation and Nordot map to the ContentType of the same name; every other value,
        // Unknown included, becomes Owned.
        NativeType.Evacuation -> ContentType.Evacuation
        NativeType.Nordot -> ContentType.Nordot
        else -> ContentType.Owned
    }, description, commonContent.publisher, commonContent.advertiser, ImageInfo(), nativeType, tabIds, thumbnailUrl)
    /**
     * Placement is always 通知, description is empty, and nativeType is always Owned whatever the
     * push says; push.imageUrl becomes thumbnailUrl.
     */
    constructor(push: Push): this(push.id, push.message, push.sentAt, push.topics, Placement.通知, when (push.nativeType) {
        // The string is matched against the enum names, so "Nordot" gives Nordot and any unmatched
        // string gives Unknown.
        NativeType.Evacuation.name -> ContentType.Evacuation
        NativeType.Nordot.name -> ContentType.Nordot
        NativeType.Owned.name -> ContentType.Owned
        else -> ContentType.Unknown
    }, "", push.publisher, "", ImageInfo(), NativeType.Owned, push.tabs, push.imageUrl)
}
