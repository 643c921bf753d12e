package jp.welverix.logic.map

import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Visibility here depends only on category membership, not on polygon or zoom.
 */
suspend fun MapMarkerManager.applyFilterAllMarkerCoroutine() {
    val allMarkers = this.allMarkers
    // Marker visibility and the ready callback are handled on the main thread
    withContext(Dispatchers.Main) {
        allMarkers.forEach {
            it.isVisible =
                currentCategories.contains(MapCategory.fromItem(it.tag as MapClusterItem))
        }
    }
    // The callback fires only after every marker is updated.
    withContext(Dispatchers.Main) {
        callback.onMarkerReady()
    }
}
