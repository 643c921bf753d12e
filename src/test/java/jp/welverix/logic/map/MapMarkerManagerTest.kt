/*
 * Parses GeoJSON feature collections with a Gson that reads yyyy-MM-dd dates, then checks the map
 * model built from them. It covers how a feature's category string or a filter number becomes a
 * MapCategory, the position taken from a feature's coordinates, and what MapCategoryStore saves
 * and loads.
 */
package jp.welverix.logic.map

import com.google.android.libraries.maps.model.LatLng
import com.google.gson.GsonBuilder
import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.MapCategory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapMarkerManagerTest {
    /**
     * The date format lets the facility's last_edited value parse.
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()

    /**
     * GeoJSON lists longitude before latitude, so each LatLng is written into the coordinates in
     * that order.
     */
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
        // Category names match regardless of case and with dashes for underscores; an unknown name
        // such as meteor gives UNKNOWN.
        assertEquals(listOf(MapCategory.TRAFFIC_ACCIDENT, MapCategory.POWER_TROUBLE, MapCategory.UNKNOWN), items.map { MapCategory.fromItem(it) })
        assertEquals(LatLng(35.6, 139.7), items[0].position)
        val facility = gson.fromJson("""{"type":"FeatureCollection","features":[{"type":"Feature","id":"f","geometry":{"type":"Point",
            "coordinates":[135.5,34.7]},"properties":{"address":"a","disinfected":true,"last_edited":"1970-01-01","name":"n",
            "reports":2,"is_cluster":false,"is_recent":true,"is_badge":false}}]}""", FacilityGeoJSON::class.java).features.single()
        // A facility feature maps to CORONA_FACILITY, and its coordinates [135.5, 34.7] become
        // LatLng(34.7, 135.5).
        assertEquals(MapCategory.CORONA_FACILITY, MapCategory.fromItem(facility))
        assertEquals(LatLng(34.7, 135.5), facility.position)
        // Numbers 0 and 2 map to their categories, and 99 falls back to UNKNOWN.
        assertEquals(listOf(MapCategory.CORONA_FACILITY, MapCategory.FIRE, MapCategory.UNKNOWN), listOf(0, 2, 99).map { MapCategory.fromNumber(it) })

        val store = MapCategoryStore(RuntimeEnvironment.getApplication())
        // With nothing saved yet, load returns every category, sorted by name.
        assertEquals(MapCategory.values().sortedBy { it.name }, store.load())
        store.save(listOf(MapCategory.FIRE, MapCategory.CORONA_FACILITY))
        // The saved choice comes back sorted by name, not in the order it was saved.
        assertEquals(listOf(MapCategory.CORONA_FACILITY, MapCategory.FIRE), store.load())
    }
}
