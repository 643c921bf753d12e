/*
 * Adds each visible item as a marker to its category's collection, which is created on first use.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem

internal suspend fun MapMarkerManager.addVisibleMarkers(
    visibleItems: List<MapClusterItem>,
) {
    visibleItems.forEach { item ->
        val collection = markerManager.getOrCreate(MapCategory.fromItem(item))
        collection.addVisibleMarker(item)
    }
}
