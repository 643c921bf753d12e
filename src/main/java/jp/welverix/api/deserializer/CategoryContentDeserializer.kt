/*
 * Flattens a response whose "data" object maps keys to arrays into one list of
 * CategoryFeedContent. Arrays under every key of "data" are collected in the order keySet returns
 * them. Each element is then parsed with a new Gson and passed through the inherited
 * convertUnknownNativeType.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement

import java.lang.reflect.Type

import jp.welverix.model.content.CategoryFeedContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.util.L

/**
 * コンテンツ画面のJsonデータをパースするSerializerExtendsContentDeserializer
 *
 */
class CategoryContentDeserializer : ContentDeserializer<Content>() {
    /**
     * コンテンツの解析を行う
     *
     * @param je   jsonDatas
     * @param type parseType
     * @param jdc  DeserializationContext
     * @return CommonContent
     */
    override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): List<CommonContent> {
        L.d("CategoryContentDeserializer deserialize: $je")
        // The root must be an object with a "data" member that is itself an object, otherwise the
        // asJsonObject calls throw.
        val jsonContents = je.asJsonObject.get("data")

        val objects = jsonContents.asJsonObject

        // dataの各キーが持つ配列をすべて取り出す
        val keys = objects.keySet()

        val jsonObjects = ArrayList<JsonElement>()
        for (key in keys) {
            val each = objects.get(key)
            // Every value under data must be an array. Items from all keys end up in one list,
            // e.g. {"a":[x,y],"b":[z]} yields [x,y,z].
            jsonObjects.addAll(each.asJsonArray)
        }

        // 各jsonObjectをgsonparseして、contentsを作成する
        val gson = Gson()
        val categoryFeedcontents = jsonObjects.mapTo(ArrayList<CommonContent>(), {
            gson.fromJson(it, CategoryFeedContent::class.java).apply { convertUnknownNativeType(this) }
        })
        return categoryFeedcontents
    }
}
