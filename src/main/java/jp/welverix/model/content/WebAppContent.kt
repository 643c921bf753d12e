/*
 * Shareable web item (article, tweet or video) whose text and isShareable both depend on type.
 * Secondary constructors build one from an existing AppContent, from feed or warning content, from
 * a Push, or as an empty placeholder. The feed or warning form derives the placement from the
 * content's subclass.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.util.Date

import jp.welverix.model.push.Push

class WebAppContent(
    uid: String,
    title: String,
    date: Date,
    topics: List<String>,
    placement: Placement,
    @SerializedName("contentsType")
    override val type: Web.ContentType,
    override val url: String,
    override val mobileUrl: String = ""
) : AppContent(uid, title, date, topics, placement), Web, Shareable {

    /**
     * Evaluated once at construction, after the overridden url and mobileUrl are set. A tweet
     * shares its content URL, and other types share the title plus a link built from uid.
     */
    override val text = when (type) {
        Web.ContentType.Tweet -> {
            "${contentUrl()} #WelveRix"
        }
        else -> {
            "$title https://share.example/$uid #WelveRix"
        }
    }

    /**
     * Only an Unknown type is unshareable, which includes the empty no-argument instance.
     */
    override val isShareable: Boolean
        get() = when (type) {
            Web.ContentType.Unknown -> false
            else -> true
        }

    /**
     * The caller supplies the placement, and the source's topics are replaced by an empty list.
     */
    constructor(appContent: AppContent, url: String, mobileUrl: String = "", type: Web.ContentType, placement: Placement)
        : this(appContent.uid, appContent.title, appContent.date, listOf(),
        placement, type, url, mobileUrl)

    /**
     * The placement follows the runtime subclass: warning content gets 警報枠, lifeline, banner and
     * warning feed items get createLifeline, and anything unmatched gets フィード. Topics are dropped.
     */
    constructor(commonContent: CommonContent, url: String, mobileUrl: String = "", type: Web.ContentType)
        : this(commonContent.uid, commonContent.title, commonContent.date, listOf(),
        when (commonContent) {
            is TrendFeedContent -> Placement.話題枠
            is BreakingFeedContent -> Placement.速報枠
            is PushFeedContent -> Placement.通知記事
            is FlashFeedContent -> Placement.新着
            is WarningContent -> Placement.警報枠
            is LifelineFeedContent, is BannerFeedContent,
            is WarningFeedContent -> Placement.createLifeline(commonContent)
            else -> Placement.フィード
        }, type, url, mobileUrl)

    /**
     * The push type string goes through determineType, so an unrecognised type becomes Unknown and
     * the item cannot be shared.
     */
    constructor(push: Push)
        : this(push.id, push.message, push.sentAt, push.topics,
        Placement.通知, Web.ContentType.determineType(push.type), push.url, push.mobileUrl)

    constructor(): this("", "", Date(),
        listOf(), Placement.通知, Web.ContentType.Unknown, "", "")
}
