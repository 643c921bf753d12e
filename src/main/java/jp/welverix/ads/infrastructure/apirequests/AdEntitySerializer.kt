/*
 * Builds an AdEntity from one ad's JSON object. It keeps the ad's assets as raw JSON text and
 * attaches the ad's frequency caps with ids derived from the ad.
 */
package jp.welverix.ads.infrastructure.apirequests

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.realm.RealmList
import jp.welverix.ads.infrastructure.realm.entites.AdEntity
import jp.welverix.ads.infrastructure.realm.entites.FrequencyCapEntity
import java.lang.reflect.Type

internal object AdEntitySerializer : JsonDeserializer<AdEntity> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AdEntity {
        val entity = AdEntity()
        val id = json.asJsonObject["id"].asString
        val op = json.asJsonObject["op"].asString
        // The assets object is stored as its JSON string, and AdEntity.initializeAssetMap parses
        // that string later.
        val assets = json.asJsonObject.getAsJsonObject("assets").toString()
        entity.id = id
        entity.option = op
        entity.assets = assets

        val type = object : TypeToken<List<FrequencyCapEntity>>() {}.type
        // A plain Gson decodes the caps, so their fields follow FrequencyCapEntity's
        // SerializedName mapping.
        val frequencies: List<FrequencyCapEntity> =
            Gson().fromJson(json.asJsonObject.getAsJsonArray("frequency_caps"), type)
        val frequenciesList = RealmList<FrequencyCapEntity>().apply {
            frequencies.forEach {
                // Each cap id combines the ad id and the cap's measure
                it.id = id + ':' + it.measureAsString
                add(it)
            }
        }
        entity.frequencyCaps = frequenciesList
        return entity
    }
}
