/*
 * Sets up a map screen and keeps its markers in step with the camera. The constructor measures the
 * display, styles the map, creates a MapMarkerManager with the stored categories and starts
 * loading items. MapMarkerManager handles marker display, and this class converts screen pixels to
 * map coordinates for it. Once items have loaded, the given camera-idle listener is installed, and
 * onCameraIdle sends the visible screen area to the manager as a polygon. The x and y sizes are
 * read once, in the constructor.
 */
package jp.welverix.logic.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Geocoder
import android.view.WindowManager
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.UiSettings
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MapStyleOptions
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.PolygonOptions
import androidx.core.content.ContextCompat
import java.util.Locale
import jp.welverix.R
import jp.welverix.model.map.PhysicalPoints
import jp.welverix.util.CityCodeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MapViewController(private val context: Context, private val map: GoogleMap,
                        markerListener: GoogleMap.OnMarkerClickListener,
                        callback: MapMarkerManager.OnMarkerReadyCallback,
                        private val cameraIdleListener: GoogleMap.OnCameraIdleListener): MapViewInterface {

    private val mapCategoryStore = MapCategoryStore(context)
    private val mapMarkerManager: MapMarkerManager
    /**
     * Display width in pixels, set once at construction.
     */
    private val x: Int
    /**
     * Display height minus the bottom-margin dimension, so the strip under that margin is left out
     * of the visible area.
     */
    private val y: Int
    private val physicalPoints: PhysicalPoints

    init {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        x = size.x
        // いい感じの場所に調整
        y = size.y - context.resources.getDimensionPixelSize(R.dimen.map_bottom_margin)

        // The corners use the same pixel bounds as updateVisibleMarkers; e.g. a 1080x2000 display
        // with a 400 px margin gives corners up to (1080, 1600).
        val leftTop = Point(0, 0)
        val rightTop = Point(x, 0)
        val leftBottom = Point(0, y)
        val rightBottom = Point(x, y)
        physicalPoints = PhysicalPoints(leftTop, rightTop, leftBottom, rightBottom)

        //ロケーションボタンの設定
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_map_style))
        val uiSettings: UiSettings = map.uiSettings
        uiSettings.isMyLocationButtonEnabled = false
        // The manager receives the categories saved at construction time; updateMarkers reloads
        // them later.
        mapMarkerManager = MapMarkerManager(context, map, physicalPoints, mapCategoryStore.load(),
                markerListener, callback)

        setupItems()
    }

    /**
     * True only for fine location; coarse permission alone gives false.
     */
    private fun isAlreadyGranted(context: Context): Boolean {
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    private fun setupDefaultPosition() {
        val cityCode = CityCodeUtils.currentCityCodeNames(context)
        // When the first city name equals the nothing_train string, the default area name is
        // geocoded instead.
        val defaultName = if (cityCode.first() == context.getString(R.string.nothing_train)) {
            context.getString(R.string.default_area_name)
        } else {
            cityCode.first()
        }
        val geocoder = Geocoder(context, Locale.JAPAN)
        // Any exception here, such as a geocoder I/O error, a null result at !! or an empty list
        // at first(), is swallowed and the camera stays where it was.
        try {
            val addresses = geocoder.getFromLocationName(defaultName, 1)!!
            val latitude = addresses.first().latitude
            val longitude = addresses.first().longitude

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 14f))
        } catch (e: Exception) {
        }
    }

    private fun setupItems() {
        val mapDataRepository = MapDataRepository()

        // Items go to the marker manager first, then the code switches to the main dispatcher for
        // listener setup, because map calls must run on the main thread.
        mapDataRepository.fetchAllItems {
            mapMarkerManager.addGeoJSONs(it)

            withContext(Dispatchers.Main) {
                map.setOnCameraIdleListener(cameraIdleListener)
                map.setInfoWindowAdapter(CustomInfoWindowAdapter(context))
                // Clicking an open info window closes it and clears the manager's selection.
                map.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
                    override fun onInfoWindowClick(marker: Marker) {
                        marker.hideInfoWindow()
                        mapMarkerManager.markerUnSelected()
                    }
                })
            }
        }
    }

    private fun updateFilters() {
        val mapCategories = mapCategoryStore.load()
        mapMarkerManager.updateFilters(mapCategories)
    }

    private fun updateVisibleMarkers() {
        // The corners are projected at the current camera, so with tilt or rotation the polygon
        // follows the real visible shape.
        val leftTop = map.projection.fromScreenLocation(Point(0, 0))
        val rightTop = map.projection.fromScreenLocation(Point(x, 0))
        val leftBottom = map.projection.fromScreenLocation(Point(0, y))
        val rightBottom = map.projection.fromScreenLocation(Point(x, y))

        // This order walks the rectangle's edge; leftBottom before rightBottom would give a
        // crossed shape.
        val polygonOptions = PolygonOptions().add(leftTop).add(rightTop).add(rightBottom).add(leftBottom)
        // The current zoom is passed to the manager together with the area.
        mapMarkerManager.showVisibleMarker(polygonOptions, map.cameraPosition.zoom)
    }

    override fun isReSelected(marker: Marker): Boolean {
        return mapMarkerManager.isMarkerReSelected(marker)
    }

    override fun onCameraIdle() {
        updateVisibleMarkers()
    }

    override fun refresh() {
        // The my-location layer is only switched on here, never off.
        if (isAlreadyGranted(context)) map.setMyLocationEnabled(true)
        setupDefaultPosition()
    }

    override fun reload() {
        // Clearing first means the refetched items start from an empty manager.
        mapMarkerManager.clear()
        setupItems()
    }

    override fun selectMarker(marker: Marker) {
        mapMarkerManager.markerSelected(marker)
    }

    override fun setMyLocationEnabled(boolean: Boolean) {
        map.setMyLocationEnabled(boolean)
    }

    override fun unSelectMarker() {
        mapMarkerManager.markerUnSelected()
    }

    override fun updateMarkers() {
        // Categories are reloaded from the store so that changes saved since construction take
        // effect.
        updateFilters()
        mapMarkerManager.applyFilterAllMarker()
    }

    override fun updatePosition(latitude: Double, longitude: Double, zoom: Float?) {
        // Example: with y = 1600 the offset is 320 px, so a target at screen (500, 800) gives a
        // new centre at (500, 1120), and the target ends up 320 px above centre.
        val point = map.projection.toScreenLocation(LatLng(latitude, longitude))
        // Center the camera below the target so the target shows above the bottom area
        val newPoint = Point(point.x, point.y + (y / 5))
        val futureMapCenter = map.projection.fromScreenLocation(newPoint)
        // A null zoom keeps the current zoom.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(futureMapCenter,
                zoom ?: map.cameraPosition.zoom))
    }
}
