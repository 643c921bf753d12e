/*
 * Converts a JSON array of components into Data items, kept in array order and ready for
 * convertView. Each element's "type" picks a RenderType, and parseData builds the matching item.
 * Empty objects are dropped, and so are untyped ones without text. Exceptions thrown by item
 * constructors for missing keys propagate and abort the whole parse.
 */
package jp.welverix.parser

import android.content.Context
import android.view.View
import jp.welverix.parser.data.Ad
import jp.welverix.parser.data.Image
import jp.welverix.parser.data.Text
import jp.welverix.parser.data.Tweet
import jp.welverix.parser.data.Web
import org.json.JSONArray
import org.json.JSONObject

class DataParser(val context: Context , jsonArray: JSONArray, val tabId: Int? = null) {

    /**
     * Parsed eagerly during construction; tabId is already assigned here because constructor
     * properties initialize before body properties.
     */
    val datas: List<Data<View>> = parseJson(jsonArray)

    private fun parseJson(array: JSONArray): List<Data<View>> {
        val dataList = mutableListOf<Data<View>>()
        for (i in 0 until array.length()) {
            // getJSONObject throws if an element is not an object, so the array must hold only
            // objects.
            val jsonObject = array.getJSONObject(i)
            val data = if (jsonObject.length() == 0) {
                null
            } else {
                // optString yields "" for a missing type, which RenderType.from maps to UNDEFINED.
                val type = jsonObject.optString(TYPE)
                val renderType = RenderType.from(type)
                parseData(jsonObject, renderType)
            }
            if(data != null) {
                dataList.add(data)
            }
        }
        return dataList
    }

    private fun parseData(jsonObject: JSONObject, type: RenderType): Data<View>? {
        return when (type) {
            RenderType.TEXT -> {
                Text(jsonObject)
            }
            RenderType.IMAGE -> {
                Image(jsonObject)
            }
            RenderType.TWEET -> {
                Tweet(jsonObject)
            }
            RenderType.WEB -> {
                Web(jsonObject)
            }
            RenderType.AD -> {
                Ad(jsonObject, tabId)
            }
            RenderType.UNDEFINED -> {
                /* 型指定が無くてもテキストがあれば、タグを上書きした Text として扱う */
                val text = jsonObject.optString(TEXT)
                // Blank or absent text leaves nothing to show, so null is returned and the element
                // is skipped.
                if(text.isBlank()) {
                    null
                } else {
                    Text(jsonObject, true)
                }
            }
        }
    }

    companion object {
        const val TEXT = "text"
        const val TYPE = "type"
    }
}
