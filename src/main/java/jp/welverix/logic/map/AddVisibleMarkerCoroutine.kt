/*
 * Adds one cluster item to a map marker collection as a visible marker at the item's position,
 * stacked by its z-index, with an icon built for that collection.
 */
package jp.welverix.logic.map

import com.google.android.libraries.maps.model.MarkerOptions
import com.google.maps.android.collections.MarkerManager
import jp.welverix.model.map.MapClusterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapMarkerManager.addVisibleMarkerCoroutine(
    item: MapClusterItem, targetLayerCollection: MarkerManager.Collection
) {
    val options = MarkerOptions().visible(true).position(item.position).zIndex(item.zIndex())
    // The icon is created and the marker added on the main thread
    val markerOptions = options.icon(withContext(Dispatchers.Main) {
        createVisibleMarkerIcon(item, targetLayerCollection)
    })
    // This runs only after the icon call above has returned, so the marker is always added with
    // its icon already set on the options.
    withContext(Dispatchers.Main) {
        addVisibleMarkerToCollection(item, targetLayerCollection, markerOptions)
    }
}
