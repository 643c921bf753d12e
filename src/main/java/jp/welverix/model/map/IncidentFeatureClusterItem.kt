/*
 * Gson model of one incident feature in a GeoJSON collection, adapted to the map as a
 * MapClusterItem. Its position comes from its geometry, and both its title and snippet come from
 * the incident place. The z-index divides the timestamp by 3600, so a timestamp of 7200 gives 2f.
 */
package jp.welverix.model.map

import com.google.android.libraries.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class IncidentFeatureClusterItem(
        @SerializedName("id") val id: String,
        @SerializedName("geometry") val geometry: Geometry,
        @SerializedName("properties") override val properties: IncidentProperties,
        @SerializedName("type") val type: String
) : MapClusterItem() {

    override fun getPosition(): LatLng = geometry.run {
        // GeoJSON puts longitude first, so index 1 is the latitude; a list with fewer than two
        // entries throws.
        LatLng(coordinates[1], coordinates[0])
    }

    override fun getSnippet(): String = title

    override fun getTitle(): String = properties.place

    // Whole hours of the timestamp in seconds
    override fun zIndex(): Float = (properties.timestamp / 3600).toFloat()
}
