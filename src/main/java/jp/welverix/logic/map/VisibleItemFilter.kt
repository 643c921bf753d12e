/*
 * Wraps the manager's shouldVisible check, with a fixed polygon and zoom level, as a predicate
 * over MapClusterItem for use with filter or partition.
 */
package jp.welverix.logic.map

import com.google.android.libraries.maps.model.PolygonOptions
import jp.welverix.model.map.MapClusterItem

internal class VisibleItemFilter(
    private val manager: MapMarkerManager,
    private val polygonOptions: PolygonOptions,
    private val zoomLevel: Int,
) : (MapClusterItem) -> Boolean {
    override fun invoke(item: MapClusterItem): Boolean {
        return with(manager) { shouldVisible(item, polygonOptions, zoomLevel = zoomLevel) }
    }
}
