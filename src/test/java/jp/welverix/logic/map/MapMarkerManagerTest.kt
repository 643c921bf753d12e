package jp.welverix.logic.map

import android.graphics.Point
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.Marker
import com.google.gson.GsonBuilder
import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentFeatureClusterItem
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.MapCategory
import jp.welverix.model.map.PhysicalPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapMarkerManagerTest {
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()

    private fun incidents(vararg features: Triple<String, String, LatLng>) = gson.fromJson(
        """{"type":"FeatureCollection","features":[${features.joinToString(",") { (id, category, at) ->
            """{"type":"Feature","id":"$id","geometry":{"type":"Point","coordinates":[${at.longitude},${at.latitude}]},
               "properties":{"category":"$category","id":"$id","place":"p-$id","posts":[],"timestamp":7300,"is_live":false}}"""
        }}]}""", IncidentGeoJSON::class.java)

    /** The server's category names, the filter's numbers and stored choice, and the items handed to the map. */
    @Test
    fun featuresMapToCategoriesAndClusterItems() {
        val items = incidents(Triple("a", "traffic-accident", LatLng(35.6, 139.7)), Triple("b", "POWER-TROUBLE", LatLng(0.0, 0.0)),
            Triple("c", "meteor", LatLng(0.0, 0.0))).features
        assertEquals(listOf(MapCategory.TRAFFIC_ACCIDENT, MapCategory.POWER_TROUBLE, MapCategory.UNKNOWN), items.map { MapCategory.fromItem(it) })
        assertEquals(LatLng(35.6, 139.7), items[0].position)
        val facility = gson.fromJson("""{"type":"FeatureCollection","features":[{"type":"Feature","id":"f","geometry":{"type":"Point",
            "coordinates":[135.5,34.7]},"properties":{"address":"a","disinfected":true,"last_edited":"1970-01-01","name":"n",
            "reports":2,"is_cluster":false,"is_recent":true,"is_badge":false}}]}""", FacilityGeoJSON::class.java).features.single()
        assertEquals(MapCategory.CORONA_FACILITY, MapCategory.fromItem(facility))
        assertEquals(LatLng(34.7, 135.5), facility.position)
        assertEquals(listOf(MapCategory.CORONA_FACILITY, MapCategory.FIRE, MapCategory.UNKNOWN), listOf(0, 2, 99).map { MapCategory.fromNumber(it) })

        val store = MapCategoryStore(RuntimeEnvironment.getApplication())
        assertEquals(MapCategory.values().sortedBy { it.name }, store.load())
        store.save(listOf(MapCategory.FIRE, MapCategory.CORONA_FACILITY))
        assertEquals(listOf(MapCategory.CORONA_FACILITY, MapCategory.FIRE), store.load())
    }

    /** Markers start visible only inside the screen's corners and for chosen categories; a tap reaches the listener. */
    @Test
    fun markersShowInsideTheScreenAreaForChosenCategories() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        try {
            val fragment = SupportMapFragment()
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            var map: GoogleMap? = null
            fragment.getMapAsync { map = it }
            shadowOf(Looper.getMainLooper()).idle()
            val googleMap = map!!
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(35.6896, 139.6917), 14f))
            val (w, h) = fragment.requireView().width to fragment.requireView().height
            val screen = PhysicalPoints(Point(0, 0), Point(w, 0), Point(0, h), Point(w, h))
            fun at(x: Int, y: Int) = googleMap.projection.fromScreenLocation(Point(x, y))
            val tapped = mutableListOf<Marker>()
            var ready = 0
            val manager = MapMarkerManager(controller.get(), googleMap, screen, arrayListOf(MapCategory.FIRE, MapCategory.FALLEN_TREE),
                { tapped += it; true }, object : MapMarkerManager.OnMarkerReadyCallback { override fun onMakerReady() { ready++ } })
            val geoJSON = incidents(Triple("centre", "fire", at(w / 2, h / 2)), Triple("left", "fallen-tree", at(3, h / 2)),
                Triple("below", "fire", at(w / 2, h + 40)), Triple("flood", "flood", at(w / 2, h / 3)))
            CoroutineScope(Dispatchers.Main).launch { manager.addGeoJSONs(listOf(geoJSON)) }
            shadowOf(Looper.getMainLooper()).idle()

            val visible = googleMap.markers.associate { (it.tag as IncidentFeatureClusterItem).id to it.isVisible }
            assertEquals(mapOf("centre" to true, "left" to true, "below" to false, "flood" to false), visible)
            assertTrue(ready > 0)
            val centre = googleMap.markers.first { (it.tag as IncidentFeatureClusterItem).id == "centre" }
            googleMap.performMarkerClick(centre)
            assertEquals(listOf(centre), tapped)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
