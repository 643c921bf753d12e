/*
 * Treats one GeoJSON user-post feature as a map cluster item, turning its geometry into a LatLng
 * and its timestamp into a stacking order.
 */
package jp.welverix.model.map

import com.google.android.libraries.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class UserPostFeatureClusterItem(
        @SerializedName("id")
        val id: String,

        @SerializedName("geometry")
        val geometry: Geometry,

        @SerializedName("properties")
        override val properties: UserPostProperties,

        @SerializedName("type")
        val type: String
): MapClusterItem() {

    override fun getPosition(): LatLng{
        val coordinates = geometry.coordinates
        // GeoJSON puts longitude first, so index 1 is latitude.
        return LatLng(coordinates[1], coordinates[0])
    }

    override fun getTitle(): String {
        return "foo"
    }

    override fun zIndex(): Float{
        // A timestamp of 7200 gives 2; larger timestamps stack higher.
        return properties.timestamp/3600
    }

    override fun getSnippet(): String {
        return title
    }

}
