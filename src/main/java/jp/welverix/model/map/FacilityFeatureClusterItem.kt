/*
 * Gson model of one facility feature in a GeoJSON collection, adapted to the map as a
 * MapClusterItem. Its position comes from its geometry, and both its title and snippet come from
 * the facility name. The z-index divides lastEdited milliseconds by 3,600,000 using Long division
 * before converting to Float, so 9,000,000 ms gives 2f and edits within the same hour share a
 * z-index.
 */
package jp.welverix.model.map

import com.google.android.libraries.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class FacilityFeatureClusterItem(
        @SerializedName("geometry") val geometry: Geometry,
        @SerializedName("id") val id: String,
        @SerializedName("properties") override val properties: FacilityProperties,
        @SerializedName("type") val type: String
) : MapClusterItem() {

    override fun getPosition(): LatLng = geometry.run {
        // GeoJSON puts longitude first, so index 1 is the latitude; a list with fewer than two
        // entries throws.
        LatLng(coordinates[1], coordinates[0])
    }

    override fun getSnippet(): String = title

    override fun getTitle(): String = properties.name

    // Whole hours since the epoch of the last edit
    override fun zIndex(): Float = (properties.lastEdited.time / (60 * 60 * 1000)).toFloat()
}
