/*
 * Rearranges a train tab's items into fixed sections: all non-train items first, then the
 * subscribed-lines section, a rectangle ad, and the prefecture-lines section. partition splits
 * items by type while keeping their order, and each section gets its header even when empty, with
 * a placeholder row in place of missing lines.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.model.content.Content
import jp.welverix.model.content.RectangleAdContent
import jp.welverix.model.content.SubscribeTrainContent
import jp.welverix.model.content.TrainContent
import jp.welverix.model.content.section.HeaderSection
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.TrainSection
import jp.welverix.model.content.section.TrainSectionContent
import jp.welverix.model.tabs.Feed
import jp.welverix.util.Const

class TrainContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager,
) : ContentMerger<Content> {

    /**
     * feed is ignored; the output depends only on the item types in contents.
     */
    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        return addTrainAndAdSections(contents)
    }

    // 鉄道路線と鉄道広告枠を入れ込む
    private fun addTrainAndAdSections(content: List<Content>): List<Content> {
        val (trainContents, otherContents) = content.partition { it is TrainContent }
        // Train items that are not SubscribeTrainContent count as prefecture lines.
        val (subscribeTrainContents, prefecturesTrainContents) = trainContents.partition { it is SubscribeTrainContent }
        return otherContents + (
                // 購読路線
                if (subscribeTrainContents.isEmpty()) {
                    // With no subscriptions the UNSET row offers all TRAIN_SETTING_COUNT slots,
                    // since the size subtracted is 0.
                    listOf(
                        HeaderSectionContent(HeaderSection.SUBSCRIBE_TRAIN),
                        TrainSectionContent(TrainSection.UNSET, subscribeCount = Const.TRAIN_SETTING_COUNT - subscribeTrainContents.size)
                    )
                } else {
                    // For a partly filled list, e.g. TRAIN_SETTING_COUNT 3 with one subscribed
                    // line, the UNSET row gets subscribeCount 2; at or above the count no UNSET
                    // row is shown.
                    if (subscribeTrainContents.size in 1 until Const.TRAIN_SETTING_COUNT) {
                        listOf(HeaderSectionContent(HeaderSection.SUBSCRIBE_TRAIN)) + subscribeTrainContents + listOf(TrainSectionContent(TrainSection.UNSET, subscribeCount = Const.TRAIN_SETTING_COUNT - subscribeTrainContents.size))
                    } else {
                        listOf(HeaderSectionContent(HeaderSection.SUBSCRIBE_TRAIN)) + subscribeTrainContents
                    }
                }) + RectangleAdContent("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX") + (
                // 都道府県の路線
                if (prefecturesTrainContents.isEmpty()) {
                    // With no prefecture lines, a NO_DELAY row is shown under the header instead.
                    listOf(
                        HeaderSectionContent(HeaderSection.PREFECTURE_TRAIN),
                        TrainSectionContent(TrainSection.NO_DELAY)
                    )
                } else {
                    listOf(HeaderSectionContent(HeaderSection.PREFECTURE_TRAIN)) + prefecturesTrainContents
                })
    }
}
