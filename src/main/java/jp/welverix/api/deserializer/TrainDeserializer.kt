/*
 * Flattens a response's "data" object into one Content list: a fresh Gson parses the
 * "withTrainCodes" array as SubscribeTrainContent and the "withPrefectures" array as
 * PrefectureTrainContent, and the two lists are joined.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import jp.welverix.model.content.Content
import jp.welverix.model.content.PrefectureTrainContent
import jp.welverix.model.content.SubscribeTrainContent
import java.lang.reflect.Type

class TrainDeserializer : ContentDeserializer<Content>() {

    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<Content> {
        val data = je.asJsonObject.get("data").asJsonObject

        // A missing key and an explicit JSON null both leave the array null; Gson returns null for
        // a null element, and orEmpty below turns that into an empty list.
        val withTrainCodes = data.get("withTrainCodes")?.takeUnless { it.isJsonNull }?.asJsonArray
        val withPrefectures = data.get("withPrefectures")?.takeUnless { it.isJsonNull }?.asJsonArray

        val gson = Gson()
        val subscribeTrainContents: List<SubscribeTrainContent> =
            gson.fromJson<List<SubscribeTrainContent>>(withTrainCodes, object : TypeToken<List<SubscribeTrainContent>>() {}.type).orEmpty()
        val prefectureTrainContents: List<PrefectureTrainContent> =
            gson.fromJson<List<PrefectureTrainContent>>(withPrefectures, object : TypeToken<List<PrefectureTrainContent>>() {}.type).orEmpty()

        // Subscribe entries always come first: 2 of them and 3 prefecture entries give 5 items,
        // the subscribe ones at index 0 and 1.
        return subscribeTrainContents + prefectureTrainContents
    }
}
