/*
 * Top-level GeoJSON feature collection for user posts, whose features list Gson fills with
 * UserPostFeatureClusterItem entries.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class UserPostGeoJSON(
        @SerializedName("features")
        override val features: List<UserPostFeatureClusterItem>,

        @SerializedName("type")
        override val type: String
): GeoJSON<UserPostFeatureClusterItem>()
