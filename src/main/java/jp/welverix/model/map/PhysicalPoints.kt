/*
 * Turns four screen-pixel corners into a map polygon by projecting each one to a LatLng through
 * the map's current projection.
 */
package jp.welverix.model.map

import android.graphics.Point

import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.PolygonOptions

data class PhysicalPoints(
    val leftTop: Point,
    val rightTop: Point,
    val leftBottom: Point,
    val rightBottom: Point
) {
    fun convertPolygon(map: GoogleMap): PolygonOptions {
        // The corners go clockwise with left-bottom last, so the polygon edges trace the rectangle
        // instead of crossing. The coordinates reflect the camera at call time.
        val points = listOf(
            map.projection.fromScreenLocation(leftTop),
            map.projection.fromScreenLocation(rightTop),
            map.projection.fromScreenLocation(rightBottom),
            map.projection.fromScreenLocation(leftBottom)
        )
        return PolygonOptions()
            .add(points[0])
            .add(points[1])
            .add(points[2])
            .add(points[3])
    }
}
