/*
 * Serializable city record whose Gson keys differ from its property names, e.g. "cityCode" fills
 * code; prefectureCode defaults to Const.DEFAULT_AREA_CODE and the strings to empty.
 */
package jp.welverix.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.welverix.util.Const

/**
 * Cityのdto
 */
data class City(
    @SerializedName("cityCode")
    val code : String = "",
    @SerializedName("cityName")
    val name : String = "",
    @SerializedName("kana")
    val kana : String = "",
    @SerializedName("prefectureCode")
    val prefectureCode : Int = Const.DEFAULT_AREA_CODE
) : Serializable {

    /**
     * toString override
     * @return java.lang.String
     */
    override fun toString(): String {
        // Prints all four properties in declaration order.
        return "City(code=$code, name=$name, kana=$kana, prefectureCode=$prefectureCode)"
    }
}
