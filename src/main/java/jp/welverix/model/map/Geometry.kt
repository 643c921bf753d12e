/*
 * GeoJSON geometry; the feature items read index 0 as longitude and index 1 as latitude.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class Geometry(
        @SerializedName("coordinates") val coordinates: List<Double>,
        @SerializedName("type") val type: String
)
