/*
 * Parses the tab array under data.tabs into NewsTab objects with a plain Gson. It then drops any
 * tab whose id equals Tab.PushHistory's or Tab.Train's id, keeping the rest in their original
 * order.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import java.lang.reflect.Type

class NewsTabDeserializer : JsonDeserializer<List<NewsTab>> {
    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<NewsTab> {
        // Both data and tabs must be present with the right JSON kind, or the accessors throw.
        val data = je.asJsonObject["data"]
        val tabs = data.asJsonObject["tabs"].asJsonArray
        val gson = Gson()
        val items = tabs.map { gson.fromJson(it, NewsTab::class.java) }

        return buildList {
            items.forEach { if (it.id != Tab.PushHistory.id && it.id != Tab.Train.id) add(it) }
        }
    }
}
