/*
 * Top-level Gson model of a facility feature collection, typing its GeoJSON features as facility
 * items.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class FacilityGeoJSON(
        @SerializedName("features") override val features: List<FacilityFeatureClusterItem>,
        @SerializedName("type") override val type: String
) : GeoJSON<FacilityFeatureClusterItem>()
