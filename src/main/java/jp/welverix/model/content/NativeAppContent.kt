/*
 * Models an article delivered through the Native channel, adding Native and Shareable properties
 * on top of AppContent. The secondary constructors build it from an existing AppContent, from a
 * CommonContent (choosing the Placement by the content's runtime class), or from a Push (mapping
 * the push type string to a ContentType). isShareable is worked out from type once, on first read.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName
import jp.welverix.model.ImageInfo
import jp.welverix.model.content.Native.ContentType
import jp.welverix.model.push.Push
import java.util.Date

/**
 * アプリに配信されるニュース記事のうちNativeチャンネルから配信された記事の情報を格納する。
 * 自社の記事、他社媒体の記事含む。
 * @property type Native記事のタイプを定める。
 * @property nativeType Nativeの種類を定める。
 * @property publisher 媒体名。
 * @property advertiser 広告主名。
 * @property tabIds タブのID。
 */
open class NativeAppContent(
    uid: String,
    title: String,
    date: Date,
    topics: List<String>,
    placement: Placement,
    @SerializedName("contentsType")
    override val type: ContentType,
    override var description: String,
    @SerializedName("publisher")
    override val publisher: String,
    @SerializedName("advertiser")
    override val advertiser: String,
    @SerializedName("headerImage")
    override val headerImageInfo: ImageInfo,
    override var nativeType: NativeType,
    var tabIds: List<Int>
): AppContent(uid, title, date, topics, placement), Native, Shareable {

    /**
     * 取得時は常にheaderImageInfoのURLを返す。
     * ContentType.Ownedの記事のサムネイル画像と混同しないように注意。
     */
    open var headerUrl: String = ""
        get() = headerImageInfo.url
        set(value) { field = value }

    /**
     * Always empty here; OwnedNativeAppContent overrides it with a getter that builds share text.
     */
    override val text: String = ""
    /**
     * Computed lazily on first access, then cached, which stays consistent because type is a val.
     * Only the six listed types return true; Unknown and any other value give false.
     */
    override val isShareable by lazy { when (type) {
            ContentType.Owned -> true        // 自社記事
            ContentType.Train -> true
            ContentType.Evacuation -> true      // 避難所記事
            ContentType.Campaign -> true        // キャンペーン
            ContentType.Media -> true        // メディア記事
            ContentType.Nordot -> true          // ノルドット
            else -> false
        }
    }

    /**
     * Copies uid, title and date from appContent but not its topics; topics and tabIds both start
     * as empty lists.
     */
    constructor(appContent: AppContent, placement: Placement, type: ContentType, description: String, publisher: String, advertiser: String, headerImageInfo: ImageInfo, nativeType: NativeType)
        : this(appContent.uid, appContent.title, appContent.date, listOf(), placement, type, description, publisher, advertiser, headerImageInfo, nativeType, listOf())
    // Commonとしての共通情報を使ってNativeAppContentのインスタンスを生成する
    constructor(commonContent: CommonContent, type: ContentType, description: String, headerImageInfo: ImageInfo, nativeType: NativeType)
            : this(commonContent.uid, commonContent.title, commonContent.date, listOf(), when (commonContent) {
        is TrendFeedContent -> Placement.話題枠
        is BreakingFeedContent -> Placement.速報枠
        is WarningContent -> Placement.警報枠
        is LifelineFeedContent, is WarningFeedContent -> Placement.createLifeline(commonContent)
        else -> Placement.フィード
    }, type, description, commonContent.publisher, commonContent.advertiser, headerImageInfo, nativeType, listOf())

    /**
     * Placement is always 通知, advertiser is empty, and nativeType is Unknown; headerImageUrl is
     * wrapped in an ImageInfo.
     */
    constructor(push: Push): this(push.id, push.message, push.sentAt, push.topics, Placement.通知, with(push) {
        when {
            // The fully qualified ContentType is a different enum from the imported
            // Native.ContentType, so it is compared by name string. For example, isNative true
            // with the Article name gives Owned, while the Native name gives Train whatever
            // isNative is.
            isNative && type == jp.welverix.model.content.ContentType.Article.name -> ContentType.Owned
            type == jp.welverix.model.content.ContentType.Native.name -> ContentType.Train
            else -> ContentType.Unknown
        }
    }, push.description, push.publisher, "", ImageInfo(push.headerImageUrl), NativeType.Unknown, push.tabs)
}
