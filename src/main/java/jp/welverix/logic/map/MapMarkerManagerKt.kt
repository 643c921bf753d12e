/*
 * Returns the marker collection named after a map category, creating it on first request.
 */
@file:JvmName("MapMarkerManagerKt")

package jp.welverix.logic.map

import com.google.maps.android.collections.MarkerManager
import jp.welverix.model.map.MapCategory

fun MarkerManager.getOrCreate(mapCategory: MapCategory): MarkerManager.Collection =
    getCollection(mapCategory.name) ?: newCollection(mapCategory.name)
