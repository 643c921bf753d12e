/*
 * Writes each LogEntity as a flat JSON object with short keys, copying six fields from the entity
 * and adding the ad ID held in LogDispatcher.aaid.
 */
package jp.welverix.ads.modules

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import jp.welverix.ads.infrastructure.realm.entites.LogEntity
import jp.welverix.ads.services.LogDispatcher

internal object LogEntitySerializer : JsonSerializer<LogEntity> {
    /**
     * uid is read from the shared LogDispatcher.aaid at serialization time, not from the entity,
     * so every line of a batch carries the same value, and it is null when aaid is null. typeOfSrc
     * and context are unused.
     */
    override fun serialize(src: LogEntity, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        //protocol version
        jsonObject.addProperty("v", src.version)
        //seq
        jsonObject.addProperty("seq", src.sequence)
        //placementId
        jsonObject.addProperty("pid", src.placementId)
        //event
        jsonObject.addProperty("ev", src.event)
        //adId
        jsonObject.addProperty("id", src.adId)
        //option
        jsonObject.addProperty("op", src.option)
        //aaid
        jsonObject.addProperty("uid", LogDispatcher.aaid)

        return jsonObject
    }
}
