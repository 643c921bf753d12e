/*
 * Builds the top-page headline list in three stages. The required data.feed items are parsed,
 * normalized and filtered, then any topicFeed items are appended as TrendFeedContent, then any
 * campaign entries are gathered into one CampaignParentFeedContent placed last. For example, 3
 * valid feed items, 2 topics and 4 campaign entries give 6 elements, the last holding 4
 * CampaignContent. Topic and campaign items get a fallback nativeType but are not checked by
 * isValidFeedContent.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import jp.welverix.model.content.CampaignContent
import jp.welverix.model.content.CampaignParentFeedContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.TrendFeedContent
import jp.welverix.model.tabs.NewsTab
import jp.welverix.util.L
import java.lang.reflect.Type

/**
 * アプリのTopPageにあるHeadlineのdeserialize実装
 * topicFeedとcampaignのkeyに応じて、TrendFeedContentとCampaignParentFeedContentを追加する
 */
class HeadlineDeserializer : ContentDeserializer<Content>() {

    private fun campaignIfNeed(
        list: List<FeedContent>,
        gson: Gson,
        campaignRawArray: JsonArray?
    ): List<FeedContent> {
        // campaign用です
        return if (campaignRawArray == null || campaignRawArray.size() == 0) {
            list
        } else {
            list + CampaignParentFeedContent().also { parent ->
                parent.campaignContents.addAll(
                    campaignRawArray.map {
                        // Each entry pairs a tabInfo object, parsed as NewsTab, with a contents
                        // object, parsed as FeedContent, and CampaignContent.create joins them.
                        val tabJson = it.asJsonObject.getAsJsonObject("tabInfo")
                        val feedJson = it.asJsonObject.getAsJsonObject("contents")
                        val tab = gson.fromJson(tabJson.toString(), NewsTab::class.java)
                        val feed = gson.fromJson(feedJson.toString(), FeedContent::class.java).apply { convertUnknownNativeType(this) }
                        CampaignContent.create(feed, tab)
                    }
                )
            }
        }
    }

    private fun topicIfNeed(
        list: List<FeedContent>,
        gson: Gson,
        topicRawArray: JsonArray?
    ): List<FeedContent> {
        // topicは後ろにくっつけていく
        return if (topicRawArray == null || topicRawArray.size() == 0) {
            list
        } else {
            val topicList = topicRawArray.map {
                return@map gson.fromJson(it, TrendFeedContent::class.java).run {
                    convertUnknownNativeType(this)
                    return@run this
                }
            }
            list + topicList
        }
    }

    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<CommonContent> {
        L.v("HeadlineDeserializer deserialize: $je")

        val data = je.asJsonObject.get("data")
        val jsonArray = data.asJsonObject.get("feed").asJsonArray
        // A missing key and a JSON null both become null, which the stage helpers treat as no
        // data.
        val topic = data.asJsonObject.get("topicFeed")?.run {
            if (isJsonNull) {
                return@run null
            } else {
                return@run asJsonArray
            }
        }
        val campaignRTabArray = data.asJsonObject.get("campaign")?.run {
            if (isJsonNull) {
                return@run null
            } else {
                return@run asJsonArray
            }
        }
        val gson = Gson()
        val list = jsonArray.map {
            // convert to FeedContent
            return@map gson.fromJson(it, FeedContent::class.java).run {
                // Native type対策
                convertUnknownNativeType(this)
                return@run this
            }
        }.filter { // フィルターする
            isValidFeedContent(it)
        }.run { // topicがあれば追加
            topicIfNeed(this, gson, topic)
        }.run { // campaignTabがあれば追加
            campaignIfNeed(
                list = this,
                gson = gson,
                campaignRawArray = campaignRTabArray
            )
        }
        return list
    }
}
