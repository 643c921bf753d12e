/*
 * Holds script text and whether that text is a URL; Gson reads the flag from the isURL key.
 */
package jp.welverix.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ScriptInfo(
    var text: String = "",
    @SerializedName("isURL")
    var isUrl: Boolean = false
) : Serializable
