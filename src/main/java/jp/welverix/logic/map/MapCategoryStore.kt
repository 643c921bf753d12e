/*
 * Stores the map category selection as one JSON string in preferences, using Gson with a list type
 * token. Loading sorts the saved categories by name. When nothing has been saved, or the string is
 * blank, loading returns every MapCategory constant sorted by name.
 */
package jp.welverix.logic.map

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import jp.welverix.model.map.MapCategory
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

class MapCategoryStore(private val context: Context) {

    private val gson = Gson()
    /**
     * The token keeps the generic element type, so Gson writes and parses MapCategory entries
     * rather than a raw list.
     */
    private val listType: Type = object : TypeToken<List<MapCategory>>() {}.type

    fun load(): ArrayList<MapCategory> {
        return PreferenceUtils.loadString(context, Const.JsonStringKeys.MAP_CATEGORY).let { json ->
            when {
                // 未保存・空文字のチェック
                json.isNullOrBlank() -> MapCategory.values().sortedBy { it.name }.toMutableList() as ArrayList<MapCategory>
                else -> {
                    // The list is sorted again on load, so any order given to save is not kept.
                    gson.fromJson<ArrayList<MapCategory>>(json, listType).sortedBy{ it.name }
                        .apply {
                            L.d("MapCategoryStore load categories: $this")
                        }.toMutableList() as ArrayList<MapCategory>
                }
            }
        }
    }

    /**
     * Writes under the same key that load reads, replacing the previous list.
     */
    fun save(categories: List<MapCategory>) {
        val json = gson.toJson(categories, listType)
        PreferenceUtils.saveString(context, Const.JsonStringKeys.MAP_CATEGORY, json)
    }
}
