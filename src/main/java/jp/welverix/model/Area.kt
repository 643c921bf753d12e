/*
 * Serializable named group of prefectures, read by Gson from the "areas" key.
 */
package jp.welverix.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Area(
    val name: String,
    @SerializedName("areas")
    var prefectures: List<Prefecture>
) : Serializable
