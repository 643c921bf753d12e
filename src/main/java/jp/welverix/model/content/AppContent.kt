/*
 * Holds a pushed or in-app item with uid, title, date, topics and placement, and Gson reads the
 * JSON key createdAt into date. It can be built directly from a Push.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

import jp.welverix.model.push.Push

open class AppContent(
        @SerializedName("uid")
        override val uid: String,
        @SerializedName("title")
        override val title: String,
        @SerializedName("createdAt")
        override val date: Date,
        override var topics: List<String>,
        override val placement: Placement
) : CoreContent, PushTopic, FeedSection, Serializable {

    /**
     * Maps the push id, message and send time onto uid, title and date, and always sets the
     * placement to 通知.
     */
    constructor(push: Push) : this(
        uid = push.id,
        title = push.message,
        date = push.sentAt,
        topics = push.topics,
        placement = Placement.通知
    ) {}
}
