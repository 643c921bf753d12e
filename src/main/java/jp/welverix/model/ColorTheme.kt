/*
 * Serializable color string, read by Gson from the "color" key, empty by default.
 */
package jp.welverix.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ColorTheme(
    @SerializedName("color")
    var hex: String = ""
) : Serializable {
    override fun toString(): String {
        return "ColorTheme(hex=$hex)"
    }
}
