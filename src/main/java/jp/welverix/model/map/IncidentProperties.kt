/*
 * Holds the properties of one incident map feature, which Gson fills from the JSON key named in
 * each annotation. The timestamp is read as a Float.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class IncidentProperties(
    @SerializedName(value = "category") val category: String,
    @SerializedName(value = "id") val id: String,
    @SerializedName(value = "place") val place: String,
    @SerializedName(value = "posts") val posts: List<Post>,
    @SerializedName(value = "timestamp") val timestamp: Float,
    @SerializedName(value = "is_live") val isLive: Boolean
) : Properties()
