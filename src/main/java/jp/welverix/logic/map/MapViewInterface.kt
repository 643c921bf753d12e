/*
 * Declares the map operations a screen calls on its controller; updatePosition's zoom defaults to
 * null, which MapViewController treats as the current zoom.
 */
package jp.welverix.logic.map

import com.google.android.libraries.maps.model.Marker

interface MapViewInterface {
    fun isReSelected(marker: Marker): Boolean
    fun onCameraIdle()
    fun refresh()
    fun reload()
    fun selectMarker(marker: Marker)
    fun setMyLocationEnabled(boolean: Boolean)
    fun unSelectMarker()
    fun updateMarkers()
    fun updatePosition(latitude: Double, longitude: Double, zoom: Float? = null)
}
