/*
 * Gson deserializer that reads the array at data.cityCodes from a GraphQL reply and maps it to a
 * list of City using a fresh Gson.
 */
package jp.welverix.api

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import jp.welverix.model.City
import jp.welverix.util.L
import java.lang.reflect.Type

internal class ZipCodeDeserializer : JsonDeserializer<List<City>> {
  override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): List<City> {
    L.d("ZipCodeDeserializer deserialize: $je")

    // If data or cityCodes is missing, or has the wrong JSON type, this throws rather than
    // returning an empty list.
    val data = je.asJsonObject["data"].asJsonObject
    val cityArray = data["cityCodes"].asJsonArray
    return Gson().fromJson<Array<City>>(cityArray, Array<City>::class.java).asList()
  }
}
