/*
 * Base for the parsed items, with accessors that each read one required key from a component
 * object. Because they use getString, getInt and getBoolean, a missing or unconvertible key throws
 * JSONException.
 */
package jp.welverix.parser

import android.view.View
import org.json.JSONObject

abstract class NativeData<T : View> : Data<T> {

    fun type(jsonObject: JSONObject): String = jsonObject.getString("type")

    fun format(jsonObject: JSONObject): String = jsonObject.getString("format")

    fun height(jsonObject: JSONObject): Int = jsonObject.getInt("height")

    fun tag(jsonObject: JSONObject): String = jsonObject.getString("tag")

    fun text(jsonObject: JSONObject): String = jsonObject.getString("text")

    fun url(jsonObject: JSONObject): String = jsonObject.getString("url")

    fun isScrollable(jsonObject: JSONObject): Boolean = jsonObject.getBoolean("isScrollable")
}
