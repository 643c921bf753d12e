/*
 * Updates the visibility of markers whose cluster item lies inside a polygon, using shouldVisible
 * for the given zoom level; markers outside the polygon keep their current state. Every marker's
 * tag must be a MapClusterItem, or the cast throws.
 */
package jp.welverix.logic.map

import com.google.android.libraries.maps.model.PolygonOptions
import com.google.maps.android.PolyUtil
import jp.welverix.model.map.MapClusterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapMarkerManager.applyFilterCoroutine(
    polygonOptions: PolygonOptions, zoomLevel: Float
) {
    val allMarkers = this.allMarkers
    // Marker visibility is changed on the main thread
    withContext(Dispatchers.Main) {
        for (marker in allMarkers) {
            val tagItem = (marker.tag as MapClusterItem)
            // Passing false makes the containment test treat the polygon edges as straight
            // segments rather than geodesic ones.
            if (!PolyUtil.containsLocation(tagItem.position, polygonOptions.points, false)) {
                continue
            }
            val item = marker.tag as MapClusterItem
            val shouldVisible = shouldVisible(item, polygonOptions, zoomLevel = zoomLevel)
            // The visibility is written only when it differs from the desired value.
            if (marker.isVisible != shouldVisible) {
                marker.isVisible = shouldVisible
            }
        }
    }
}
