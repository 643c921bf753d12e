/*
 * Under markerMutex, moves waiting markers that isVisible accepts for the given polygon and zoom
 * onto the map, then calls applyFilter and updateMarkers. Marker calls switch to Dispatchers.Main,
 * while filtering runs on the caller's dispatcher.
 */
package jp.welverix.logic.map

import com.google.android.libraries.maps.model.PolygonOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun MapMarkerManager.showVisibleMarkers(polygonOptions: PolygonOptions?, zoomLevel: Float) {
    markerMutex.withLock {
        waitingList.size
        // Waiting markers that fall into the visible area are moved onto the map
        val tmpList = waitingList.asSequence()
            .filter { isVisible(it, polygonOptions, zoomLevel) }
            .toList()
        // When nothing new is visible, only the filter and marker update run.
        if (tmpList.isEmpty()) {
            applyFilter(polygonOptions, zoomLevel)
            withContext(Dispatchers.Main) {
                updateMarkers()
            }
        } else {
            // Taken out of waitingList first, so a later pass cannot add the same markers again.
            waitingList.removeAll(tmpList)
            withContext(Dispatchers.Main) {
                addMarkers(tmpList)
            }
            waitingList.size
            applyFilter(polygonOptions, zoomLevel)
            withContext(Dispatchers.Main) {
                updateMarkers()
            }
        }
    }
}
