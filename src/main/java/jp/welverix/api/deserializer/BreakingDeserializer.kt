/*
 * Reads a breaking-news response whose data holds an optional push array and an optional feed
 * array, and turns one of them into validated FeedContent items. push is used whenever it is
 * present and not JSON null. feed is used only otherwise, and with neither the result is an empty
 * list.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PushFeedContent
import jp.welverix.util.L
import java.lang.reflect.Type

/**
 * Breakingに必要なJsonロジックを定義している
 */
class BreakingDeserializer : ContentDeserializer<Content>() {

    /**
     * Each element is parsed with a fresh Gson and given a fallback nativeType, then dropped if
     * isValidFeedContent rejects it.
     */
    private fun convertFlashFeedContent(array: JsonArray): List<FeedContent> {
        // convert to FeedContent
        return array.map {
            Gson().fromJson(it, FeedContent::class.java).apply {
                convertUnknownNativeType(this)
            }
        }.filter { isValidFeedContent(it) }
    }

    /**
     * Same steps as convertFlashFeedContent, but the elements become PushFeedContent.
     */
    private fun convertPushFeedContent(array: JsonArray): List<FeedContent> {
        // convert to FeedContent
        return array.map {
            Gson().fromJson(it, PushFeedContent::class.java).apply {
                convertUnknownNativeType(this)
            }
        }.filter { isValidFeedContent(it) }
    }

    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<Content> {
        L.v("BreakingDeserializer deserialize: $je")

        // A missing key and an explicit JSON null both end up as null here.
        val push = je.asJsonObject.get("data").asJsonObject.get("push")?.run {
            if (isJsonNull) {
                return@run null
            } else {
                return@run asJsonArray
            }
        }
        // 通常のFeedContentのJsonArray
        val feed = je.asJsonObject.get("data").asJsonObject.get("feed")?.run {
            if (isJsonNull) {
                return@run null
            } else {
                return@run asJsonArray
            }
        }

        // An empty push array still takes precedence: push [] with feed [x] returns an empty list.
        return when {
            push != null -> {
                convertPushFeedContent(push)
            }
            feed != null -> {
                convertFlashFeedContent(feed)
            }
            else -> {
                return listOf()
            }
        }
    }
}
