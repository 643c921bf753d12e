/*
 * Turns a train update into one native app item from a TrainContent, a TrainWarningContent or a
 * Push, and builds its share text from trainStatus and trainName. Each secondary constructor fixes
 * the content and native types to Train and uses a default ImageInfo. Pushes keep their own
 * topics, while the other sources use an empty list. Placement and tab come from the source.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.util.Date

import jp.welverix.model.ImageInfo
import jp.welverix.model.TrainStatus
import jp.welverix.model.toEmoji
import jp.welverix.model.push.Push
import jp.welverix.model.tabs.Tab
import jp.welverix.util.StringUtils

class TrainNativeAppContent(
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
    @SerializedName("trainStatus") var trainStatus: String,
    @SerializedName("trainName") var trainName: String
) : NativeAppContent(uid, title, date, topics,
    placement, type, description, publisher, advertiser, headerImageInfo, nativeType, tabIds) {

    /**
     * Subscribed and prefecture items get a lifeline placement, and any other TrainContent gets
     * フィード. publishedAt becomes the date, and the JSON status becomes trainStatus.
     */
    constructor(trainContent: TrainContent, trainName: String) :
        this(trainContent.uid,
            trainContent.title,
            trainContent.publishedAt,
            listOf(),
            if (trainContent is SubscribeTrainContent || trainContent is PrefectureTrainContent) Placement.createLifeline(trainContent) else Placement.フィード,
            Native.ContentType.Train, trainContent.description, trainContent.publisher, trainContent.advertiser,
            ImageInfo(), NativeType.Train, listOf(Tab.Train.id), trainContent.type, trainName)

    constructor(trainContent: TrainWarningContent) :
        this(trainContent.uid,
            trainContent.title,
            trainContent.date,
            listOf(),
            Placement.警報枠,
            Native.ContentType.Train, trainContent.description, trainContent.publisher, trainContent.advertiser,
            ImageInfo(), NativeType.Train, listOf(Tab.Overall.id), trainContent.status, trainContent.trainName)

    /**
     * A push carries no separate status or name, so its message fills both trainStatus and
     * trainName.
     */
    constructor(push: Push) :
        this(push.id,
            push.title,
            push.sentAt,
            push.topics,
            Placement.通知,
            Native.ContentType.Train, push.description, push.publisher, "",
            ImageInfo(), NativeType.Train, push.tabs, push.message, push.message)

    override val text: String
        get() {
            // Pushes (placement 通知) share only the date and trainName. Every other placement
            // starts with an emoji derived from trainStatus and tags the train name.
            return if (placement == Placement.通知) {
                "${StringUtils.formatNativeDateString(date)}に $trainName https://share.example/dl #WelveRix"
            } else {
                "${TrainStatus.fromString(trainStatus).toEmoji()} ${StringUtils.formatNativeDateString(date)}に #$trainName で${trainStatus}です。 https://share.example/dl #WelveRix"
            }
        }
}
