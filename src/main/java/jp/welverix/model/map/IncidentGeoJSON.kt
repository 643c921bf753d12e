/*
 * Top-level Gson model of an incident feature collection, typing its GeoJSON features as incident
 * items.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class IncidentGeoJSON(
        @SerializedName("features") override val features: List<IncidentFeatureClusterItem>,
        @SerializedName("type") override val type: String
) : GeoJSON<IncidentFeatureClusterItem>()
