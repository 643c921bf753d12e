/*
 * Parses the required data.feed array into FeedContent items with one Gson instance, fills in a
 * missing nativeType and keeps only items accepted by isValidFeedContent, in server order. A
 * missing data or feed key makes the whole call throw.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.util.L
import java.lang.reflect.Type

/**
 * feedのJsonArrayをFeedContentのリストに変換する
 */
class FeedContentDeserializer : ContentDeserializer<Content>() {

    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<Content> {
        L.v("FeedContentDeserializer deserialize: $je")

        val data = je.asJsonObject.get("data")
        val jsonArray = data.asJsonObject.get("feed").asJsonArray
        val gson = Gson()
        return jsonArray.map {
            gson.fromJson(it, FeedContent::class.java).run {
                // Native type対策
                convertUnknownNativeType(this)
                return@run this
            }
        }.filter { // フィルターする
            // nativeType is set before filtering but is not checked, so it does not affect which
            // items are kept.
            isValidFeedContent(it)
        }
    }
}
