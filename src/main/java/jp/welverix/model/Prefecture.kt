package jp.welverix.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 都道府県のdto. Gson reads it from prefectures.json ("areaCode", "prefName").
 */
class Prefecture(
    @SerializedName("areaCode")
    val id: Int,
    @SerializedName("prefName")
    val name: String
) : Serializable
