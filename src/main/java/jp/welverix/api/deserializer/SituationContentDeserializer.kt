/*
 * Turns a situation response into either a list of warning contents or at most one breaking feed
 * item. deserialize checks the warnings array first and falls back to the breaking object only
 * when warnings is absent or JSON null. Each warning element is parsed into a subtype chosen by
 * its situationType. Breaking content passes through convertUnknownNativeType and
 * isValidFeedContent from the ContentDeserializer base.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import jp.welverix.model.content.BreakingFeedContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.EarthquakeWarningContent
import jp.welverix.model.content.EvacuationWarningContent
import jp.welverix.model.content.TrainWarningContent
import jp.welverix.model.content.Warning
import jp.welverix.model.content.WarningContent
import jp.welverix.model.content.WarningType
import java.lang.reflect.Type

class SituationContentDeserializer : ContentDeserializer<Content>() {
    /**
     * Returns a one-element list when the parsed item passes isValidFeedContent, otherwise an
     * empty list. convertUnknownNativeType runs on the item before that check.
     */
    private fun deserializeBreakingContents(jsonObject: JsonObject): List<BreakingFeedContent> {
        val content = Gson().fromJson(jsonObject, BreakingFeedContent::class.java).apply {
            convertUnknownNativeType(this)
        }?.let {
            val isValid = isValidFeedContent(it)
            when (isValid) {
                true -> listOf(it)
                false -> listOf()
            }
        }.orEmpty()
        return content
    }

    private fun deserializeWarningContents(jsonArray: JsonArray): List<WarningContent> {
        val gson = Gson()
        val contents = jsonArray.mapNotNull {
            // Each element must carry an integer level, a contents object and a string
            // situationType. The level sits beside contents rather than inside it, so it is
            // attached to the parsed content afterwards.
            val warning: Warning = Warning.determineType(it.asJsonObject["level"].asInt)
            val contentJsonObject = it.asJsonObject["contents"].asJsonObject
            val content: WarningContent? = when (WarningType.determineType(it.asJsonObject["situationType"].asString)) {
                WarningType.Evacuation -> gson.fromJson(contentJsonObject, EvacuationWarningContent::class.java)
                WarningType.Earthquake -> gson.fromJson(contentJsonObject, EarthquakeWarningContent::class.java)
                WarningType.Train -> gson.fromJson(contentJsonObject, TrainWarningContent::class.java)
                // An Unknown situation type yields null, and mapNotNull drops that element instead
                // of failing.
                WarningType.Unknown -> null
            }

            content?.warning = warning
            content
        }
        return contents
    }

    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<CommonContent> {
        val warningsJsonObject = je.asJsonObject["data"].asJsonObject["warnings"]
        val breakingJsonObject = je.asJsonObject["data"].asJsonObject["breaking"]
        val warningContents = warningsJsonObject?.takeIf { !it.isJsonNull }?.asJsonArray
        val breakingContent = breakingJsonObject?.takeIf { !it.isJsonNull }?.asJsonObject

        // Warnings win whenever the array exists, even when it is empty. For example, warnings []
        // plus a breaking object returns an empty list.
        return when {
            warningContents != null -> deserializeWarningContents(warningContents)
            breakingContent != null -> deserializeBreakingContents(breakingContent)
            else -> listOf()
        }
    }
}
