/*
 * Turns a lifeline response into one flat list of content items. The deserialize method reads up
 * to eleven entries under the response's data object: an optional weather object and ten optional
 * arrays. Each entry is parsed with a fresh Gson into its own feed type. Every array result is
 * filtered through isValidFeedContent from the ContentDeserializer base before merging. The merged
 * list keeps a fixed order: weather first when present, then evacuation, earthquake, warning,
 * typhoon, downpour, flood, landslide, tornado, volcano and tsunami items.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import jp.welverix.model.content.Content
import jp.welverix.model.content.DownpourFeedContent
import jp.welverix.model.content.EarthquakeFeedContent
import jp.welverix.model.content.EvacuationFeedContent
import jp.welverix.model.content.FloodFeedContent
import jp.welverix.model.content.LandslideFeedContent
import jp.welverix.model.content.TornadoFeedContent
import jp.welverix.model.content.TsunamiFeedContent
import jp.welverix.model.content.TyphoonFeedContent
import jp.welverix.model.content.VolcanoFeedContent
import jp.welverix.model.content.WeatherContent
import jp.welverix.model.content.WeatherFeedContent
import java.lang.reflect.Type

class LifelineDeserializer : ContentDeserializer<Content>() {
    /**
     * Requires a top-level data object, but everything beneath it is optional. Any listed key that
     * is missing or JSON null contributes nothing. A key holding the wrong JSON kind, such as an
     * object where an array is expected, makes asJsonArray or asJsonObject throw.
     */
    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): MutableList<Content> {
        val data = je.asJsonObject.get("data").asJsonObject
        // JSON null must be filtered out first because asJsonObject throws on a JsonNull. A Kotlin
        // null instead flows into Gson, which returns null for a null element.
        val weatherJsonObject = data.get("weather")?.takeIf { !it.isJsonNull }?.asJsonObject
        val evacuationJsonArray = data.get("evacuation")?.takeIf { !it.isJsonNull }?.asJsonArray
        val earthquakeJsonArray = data.get("earthquake")?.takeIf { !it.isJsonNull }?.asJsonArray
        val warningJsonArray = data.get("warning")?.takeIf { !it.isJsonNull }?.asJsonArray
        val typhoonJsonArray = data.get("typhoon")?.takeIf { !it.isJsonNull }?.asJsonArray
        val downpourJsonArray = data.get("downpour")?.takeIf { !it.isJsonNull }?.asJsonArray
        val floodJsonArray = data.get("flood")?.takeIf { !it.isJsonNull }?.asJsonArray
        val landslideJsonArray = data.get("landslide")?.takeIf { !it.isJsonNull }?.asJsonArray
        val tornadoJsonArray = data.get("tornado")?.takeIf { !it.isJsonNull }?.asJsonArray
        val volcanoJsonArray = data.get("volcano")?.takeIf { !it.isJsonNull }?.asJsonArray
        val tsunamiJsonArray = data.get("tsunami")?.takeIf { !it.isJsonNull }?.asJsonArray

        // A plain Gson is used rather than jdc, so type adapters registered on the calling Gson do
        // not apply to these nested parses.
        val gson = Gson()
        val weather = gson.fromJson(weatherJsonObject, WeatherContent::class.java)
        // Every feed follows the same pattern. A null array gives a null list, orEmpty turns that
        // into an empty list, and filter keeps only entries accepted by isValidFeedContent. For
        // example, three evacuation entries with one rejected yield two items.
        val evacuations = gson.fromJson<List<EvacuationFeedContent>>(
            evacuationJsonArray,
            object : TypeToken<List<EvacuationFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val earthquakes = gson.fromJson<List<EarthquakeFeedContent>>(
            earthquakeJsonArray,
            object : TypeToken<List<EarthquakeFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        // The array under the warning key is parsed as WeatherFeedContent.
        val weatherFeeds = gson.fromJson<List<WeatherFeedContent>>(
            warningJsonArray,
            object : TypeToken<List<WeatherFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val typhoonFeeds = gson.fromJson<List<TyphoonFeedContent>>(
            typhoonJsonArray,
            object : TypeToken<List<TyphoonFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val downpourFeeds = gson.fromJson<List<DownpourFeedContent>>(
            downpourJsonArray,
            object : TypeToken<List<DownpourFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val floodFeeds = gson.fromJson<List<FloodFeedContent>>(
            floodJsonArray,
            object : TypeToken<List<FloodFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val landslideFeeds = gson.fromJson<List<LandslideFeedContent>>(
            landslideJsonArray,
            object : TypeToken<List<LandslideFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val tornadoFeeds = gson.fromJson<List<TornadoFeedContent>>(
            tornadoJsonArray,
            object : TypeToken<List<TornadoFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val volcanoFeeds = gson.fromJson<List<VolcanoFeedContent>>(
            volcanoJsonArray,
            object : TypeToken<List<VolcanoFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }
        val tsunamiFeeds = gson.fromJson<List<TsunamiFeedContent>>(
            tsunamiJsonArray,
            object : TypeToken<List<TsunamiFeedContent>>() {}.type
        ).orEmpty().filter { isValidFeedContent(it) }

        // Weather is the only single-object entry, so it is prepended only when it parsed to a
        // non-null value. Otherwise both branches spread the same ten lists in the same order. For
        // example, weather plus two valid evacuations and one valid tsunami gives [weather,
        // evacuation, evacuation, tsunami].
        return if (weather != null) {
            mutableListOf(
                weather,
                *evacuations.toTypedArray(),
                *earthquakes.toTypedArray(),
                *weatherFeeds.toTypedArray(),
                *typhoonFeeds.toTypedArray(),
                *downpourFeeds.toTypedArray(),
                *floodFeeds.toTypedArray(),
                *landslideFeeds.toTypedArray(),
                *tornadoFeeds.toTypedArray(),
                *volcanoFeeds.toTypedArray(),
                *tsunamiFeeds.toTypedArray(),
            )
        } else {
            mutableListOf(
                *evacuations.toTypedArray(),
                *earthquakes.toTypedArray(),
                *weatherFeeds.toTypedArray(),
                *typhoonFeeds.toTypedArray(),
                *downpourFeeds.toTypedArray(),
                *floodFeeds.toTypedArray(),
                *landslideFeeds.toTypedArray(),
                *tornadoFeeds.toTypedArray(),
                *volcanoFeeds.toTypedArray(),
                *tsunamiFeeds.toTypedArray(),
            )
        }
    }
}
