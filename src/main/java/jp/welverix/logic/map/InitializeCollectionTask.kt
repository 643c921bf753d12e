/*
 * Sets up one category's marker collection by attaching the manager's click listener and splitting
 * the items with shouldVisible against a polygon built from physicalPoints. Hidden items go into
 * the shared waitingList, and visible ones become markers on the main thread.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.MapClusterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun MapMarkerManager.initializeCollection(
    mapCategory: MapCategory,
    items: List<MapClusterItem>,
) {
    atLog { "[MapTrace] MapMarkerManager initializeCollection $mapCategory" }

    val collection = markerManager.getOrCreate(mapCategory)
    collection.setOnMarkerClickListener(listener)
    withContext(Dispatchers.IO) {
        // Building the polygon reads the map, so it switches back to Main inside the IO block.
        val polygon = withContext(Dispatchers.Main) {
            physicalPoints.convertPolygon(map)
        }

        val (visible, invisible) = items.partition { shouldVisible(it, polygon, mapCategory) }

        // waitingList is shared state, so additions are guarded by waitingMutex.
        waitingMutex.withLock {
            waitingList.addAll(invisible)
        }
        atLog { "[MapTrace] initializeCollection shows=${visible.size}, waits=${invisible.size} total=${waitingList.size}" }
        withContext(Dispatchers.Main) {
            for (item in visible) {
                collection.addVisibleMarker(item)
            }
        }
    }
}
