/*
 * Native campaign item that can be built from explicit fields, from a Push or from any
 * CommonContent. Each path leads into the NativeAppContent constructor. Both secondary
 * constructors always set type and nativeType to Campaign and use a blank header image. The
 * optional thumbnail URL is kept in its own field.
 */
package jp.welverix.model.content

import java.util.Date

import jp.welverix.model.ImageInfo
import jp.welverix.model.push.Push

class CampaignNativeAppContent(
    uid: String, title: String, date: Date, topics: List<String>,
    placement: Placement, type: Native.ContentType, description: String,
    publisher: String, advertiser: String, headerImageInfo: ImageInfo,
    nativeType: NativeType, tabIds: List<Int>, thumbnailUrl: String? = null
) : NativeAppContent(
    uid = uid, title = title, date = date, topics = topics, placement = placement
    , type = type, description = description, publisher = publisher, advertiser = advertiser
    , headerImageInfo = headerImageInfo, tabIds = tabIds, nativeType = nativeType
) {
    /**
     * Declared null, then immediately set by the init block from the constructor argument of the
     * same name.
     */
    var thumbnailUrl: String? = null

    /**
     * Built once from the constructor's title and uid, so later changes do not appear here. For
     * example, title News and uid a1 give News, a space, the short link ending in /a1, a space,
     * then #WelveRix.
     */
    override val text: String = "${title} https://short.example/${uid} #WelveRix"

    init {
        this.thumbnailUrl = thumbnailUrl
    }

    /**
     * Description and advertiser are left empty, push.tabs becomes tabIds and push.imageUrl
     * becomes the thumbnail.
     */
    constructor(push: Push) : this(
        uid = push.id,
        title = push.message,
        date = push.sentAt,
        topics = push.topics,
        placement = Placement.通知,
        type = Native.ContentType.Campaign,
        description = "",
        publisher = push.publisher,
        advertiser = "",
        headerImageInfo = ImageInfo(),
        tabIds = push.tabs,
        nativeType = NativeType.Campaign,
        thumbnailUrl = push.imageUrl
    )

    /**
     * Topics are always empty. Placement follows the runtime class of commonContent: for example,
     * a TrendFeedContent gives 話題枠, and any class not listed gives フィード.
     */
    constructor(commonContent: CommonContent, description: String, tabIds: List<Int>, thumbnailUrl: String?) : this(
        uid = commonContent.uid,
        title = commonContent.title,
        date = commonContent.date,
        topics = emptyList(),
        placement = when (commonContent) {
            is TrendFeedContent -> Placement.話題枠
            is BreakingFeedContent -> Placement.速報枠
            is PushFeedContent -> Placement.通知記事
            is WarningContent -> Placement.警報枠
            else -> Placement.フィード
        },
        type = Native.ContentType.Campaign,
        description = description,
        publisher = commonContent.publisher,
        advertiser = commonContent.advertiser,
        headerImageInfo = ImageInfo(),
        tabIds = tabIds,
        nativeType = NativeType.Campaign,
        thumbnailUrl = thumbnailUrl
    )
}
