/*
 * Holds a received push notification as a Realm object so it can be stored. The constructor fills
 * each field from arguments that all have defaults. setup later copies a Push into an instance
 * field by field, turning its topic names into RealmTopic rows and its tab numbers into RealmTab
 * rows. Fields that may arrive as the JSON null marker are normalized to empty strings so every
 * stored string stays non-null.
 */
package jp.welverix.model.databases

import io.realm.RealmList
import io.realm.RealmObject

import java.util.Date

import jp.welverix.model.content.NativeType
import jp.welverix.model.push.Priority
import jp.welverix.model.push.Push

import org.json.JSONObject

/**
 * プッシュ通知の内容を保存
 */
open class RealmPush : RealmObject {

    /**
     * Every parameter has a default, so callers can pass only the fields they know. priority
     * starts at the Trend id and nativeType at the Unknown name, the same values the property
     * declarations use.
     */
    constructor(
            id: String = "",
            type: String = "",
            message: String = "",
            topics: RealmList<RealmTopic> = RealmList(),
            priority: Int = Priority.Trend.id,
            tabs: RealmList<RealmTab> = RealmList(),
            mobileUrl: String = "",
            imageUrl: String = "",
            url: String = "",
            sentAt: Date = Date(),
            description: String = "",
            title: String = "",
            publisher: String = "",
            isNative: Boolean = false,
            headerImageUrl: String = "",
            nativeType: String = NativeType.Unknown.name) {

        this.id = id
        this.type = type
        this.message = message
        this.topics = topics
        this.priority = priority
        this.tabs = tabs
        this.mobileUrl = mobileUrl
        this.imageUrl = imageUrl
        this.url = url
        this.sentAt = sentAt
        this.description = description
        this.title = title
        this.publisher = publisher
        this.isNative = isNative
        this.headerImageUrl = headerImageUrl
        this.nativeType = nativeType
    }

    /**
     * プッシュの内容をセットする
     */
    fun setup(push: Push) {
        id = push.id
        url = push.url
        message = push.message
        type = push.type
        // addAll appends to whatever the list already holds. Running setup twice on one object
        // therefore repeats its topics and tabs, so setup expects a freshly built instance.
        topics.addAll(push.topics.map { RealmTopic().apply { name = it } })
        priority = push.priority
        tabs.addAll(push.tabs.map { RealmTab().apply { number = it } })
        // JSONObject.NULL is compared by equality here. A Push whose mobileUrl or imageUrl is that
        // marker is stored as "", and any other value is copied as is.
        mobileUrl = if (JSONObject.NULL == push.mobileUrl) "" else push.mobileUrl
        imageUrl = if (JSONObject.NULL == push.imageUrl) "" else push.imageUrl
        // The push's own timestamp replaces the construction-time Date() default.
        sentAt = push.sentAt
        description = push.description
        title = push.title
        publisher = push.publisher
        isNative = push.isNative
        headerImageUrl = push.headerImageUrl
        nativeType = push.nativeType
    }

    /**
     * プッシュ受け取ったタイミング
     */
    var sentAt: Date = Date()

    /**
     * 記事ID
     */
    var id: String = ""

    /**
     * 記事URL(Web)
     */
    var url: String = ""

    /**
     * 記事URL(Mobile web)
     */
    var mobileUrl: String = ""

    /**
     * 配信時のメッセージ
     */
    var message: String = ""

    /**
     * プッシュタイプ種類
     */
    var type: String = ""

    /**
     * プッシュのトピック
     */
    var topics: RealmList<RealmTopic> = RealmList()

    /**
     * プッシュの優先度
     */
    var priority: Int = Priority.Trend.id

    /**
     * プッシュのタブ
     */
    var tabs: RealmList<RealmTab> = RealmList()

    /**
     * 記事画像URL
     */
    var imageUrl: String = ""

    /**
     * 記事説明
     */
    var description: String = ""

    /**
     * 記事タイトル
     */
    var title: String = ""

    /**
     * 記事出処
     */
    var publisher: String = ""

    /**
     * ネイティブコンテンツか否か
     */
    var isNative: Boolean = false

    /**
     * ヘッダーのイメージURL
     */
    var headerImageUrl: String = ""

    /**
     * ネイティブコンテンツのタイプ
     */
    var nativeType: String = NativeType.Unknown.name
}
