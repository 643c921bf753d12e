/*
 * Parses the array at data.feed into LifelineFeedContent items and returns only those that the
 * inherited isValidFeedContent accepts. Each item is converted by convertUnknownNativeType before
 * the filter runs, so the filter sees converted values.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.Type

import jp.welverix.model.content.Content
import jp.welverix.model.content.LifelineFeedContent
import jp.welverix.util.L

class LifelineFeedContentDeserializer : ContentDeserializer<Content>() {

    /**
     * コンテンツの解析を行う
     *
     * @param je   jsonDatas
     * @param type parseType
     * @param jdc  DeserializationContext
     * @return CommonContent
     */
    override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): List<Content> {
        L.d("LifelineFeedContentDeserializer deserialize: $je")
        // If data or feed is missing, or feed is not an array, this chain throws instead of
        // returning an empty list.
        val jsonContents = je.asJsonObject.get("data").asJsonObject.get("feed").asJsonArray
        val gson = Gson()
        val contents: MutableList<LifelineFeedContent> = jsonContents
                .mapTo(mutableListOf(), {
                    gson.fromJson(it, LifelineFeedContent::class.java).apply { convertUnknownNativeType(this) }
                })

        // 有効なコンテンツのみ残す
        return contents
                .filter { isValidFeedContent(it) }
    }
}
