/*
 * Turns an app-contents response into AppContent objects in server order. For each item it picks
 * NativeAppContent or WebAppContent from the isNative flag and from the ContentType that
 * contentsType resolves to. One shared Gson instance parses every item, and items of no supported
 * kind are left out.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import jp.welverix.model.content.AppContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.content.WebAppContent
import jp.welverix.util.L
import java.lang.reflect.Type

class AppContentDeserializer : ContentDeserializer<Content>() {

    /**
     * The response must hold data.contents as an array. Items keep the server's order; items of
     * an unrecognised type are skipped.
     */
    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): List<AppContent> {
        L.v("AppContentDeserializer deserialize: $je")

        val data = je.asJsonObject.get("data")
        val contents = data.asJsonObject.get("contents")
        val jsonArray = contents.asJsonArray
        val gson = Gson()
        val list = mutableListOf<AppContent>()

        // Each item must carry contentsType and isNative, because a missing one makes get return
        // null and the read throws, failing the whole response.
        jsonArray.forEach { je ->
            val contentsType = je.asJsonObject.get("contentsType").asString
            val isNative = je.asJsonObject.get("isNative").asBoolean
            val extendedType = ContentType.determineType(contentsType)
            val content =
                when {
                    // Any item with isNative true, or whose type resolves to Native, takes this
                    // branch; for example, isNative false with a Youtube type falls through and
                    // becomes WebAppContent.
                    isNative && extendedType == ContentType.Article ||
                        (isNative || extendedType == ContentType.Native) -> {
                        gson.fromJson(je, NativeAppContent::class.java).apply {
                            // description is overwritten with the body object's JSON text, so a
                            // native item must carry body as an object.
                            description = je.asJsonObject.get("body").asJsonObject.toString()
                        }
                    }

                    extendedType == ContentType.Article ||
                        extendedType == ContentType.Youtube ||
                        extendedType == ContentType.Tweet -> {
                        gson.fromJson(je, WebAppContent::class.java)
                    }

                    else -> {
                        null
                    }
                }
            if (content != null) list.add(content)
        }
        return list
    }
}
