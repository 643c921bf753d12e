/*
 * Robolectric tests for the map tab. openMapTab launches the app, selects the map item in the
 * bottom navigation and waits until the map fragment's GoogleMap holds the server's six incident
 * markers. The first test follows the camera to a simulated GPS fix after the permission prompt,
 * opens the incident sheet from a marker and filters by category. The second moves the Joda clock
 * to check when coming back to the app reloads the incidents. The third calls the repository
 * directly against an unreachable address.
 */
package jp.welverix.fragments.feeds

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.BottomNavigationActivity
import jp.welverix.fragments.MapCategoryFilterFragment
import jp.welverix.logic.map.MapDataRepository
import jp.welverix.model.map.GeoJSON
import jp.welverix.model.map.IncidentFeatureClusterItem
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapParentFragmentTest {
    private class MapTab(val activity: BottomNavigationActivity, val fragment: MapParentFragment, val map: GoogleMap) {
        /**
         * Finds the one marker whose tag is the cluster item with this id; single() fails when
         * none or more than one match.
         */
        fun marker(id: String): Marker = map.markers.single { (it.tag as IncidentFeatureClusterItem).id == id }
        /**
         * Taps a view inside the map fragment's layout by its id.
         */
        fun click(id: Int) = fragment.requireView().findViewById<View>(id)!!.performClick()
    }

    /** Launches the app, opens the map tab and waits for the server's six incidents on the map. */
    private fun openMapTab(host: Host): MapTab {
        val activity = host.launch() as BottomNavigationActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.navigation_corona
        host.settle(300)
        // Takes the one MapParentFragment the activity shows after the tab switch.
        val fragment = activity.supportFragmentManager.fragments.single { it is MapParentFragment } as MapParentFragment
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        host.waitUntil { map != null && map!!.markers.size == 6 }
        return MapTab(activity, fragment, map!!)
    }

    /** Incidents as markers, the area's stats; "my location" after the permission prompt; a tap opens the sheet; the filter. */
    @Test
    fun mapTabShowsIncidentsCentresOnMyLocationOpensSheetAndFilters() {
        Host().use { host ->
            val tab = openMapTab(host)
            // Loading the map tab sends four GET /incidents requests.
            assertEquals(4, host.server.requests().count { it == "GET /incidents" })
            // Markers come in the server's order, so their categories are compared as a list.
            assertEquals(listOf("fire", "traffic-accident", "fallen-tree", "flood", "power-trouble", "road-damage"),
                tab.map.markers.map { (it.tag as IncidentFeatureClusterItem).properties.category })
            // The summary fills in after the markers, so the test waits for the Tokyo count before
            // checking the first four texts.
            host.waitUntil { "210人" in Host.texts(tab.fragment.requireView().findViewById(R.id.layout_summary)!!) }
            assertEquals(listOf("全国", "1234人", "東京都の感染者数", "210人"), Host.texts(tab.fragment.requireView().findViewById(R.id.layout_summary)!!).take(4))

            // the host has no geocoder: the camera starts where setupDefaultPosition puts it on a device
            tab.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(35.6812, 139.7671), 14f))
            // The location button asks for fine location first.
            tab.click(R.id.fab_location)
            val request = shadowOf(tab.activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
            val app = RuntimeEnvironment.getApplication()
            // The permission is granted on the shadow application, and the result is passed to the
            // activity by hand as the system would.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            tab.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            host.settle(300)
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // A GPS fix in Shinjuku; the camera should move so that its target longitude matches
            // the fix.
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.6896; longitude = 139.6917 })
            host.waitUntil { Math.abs(tab.map.cameraPosition.target.longitude - 139.6917) < 1e-4 }
            host.settle(300)
            // the host's point is on screen, a little above the centre; Sapporo is not
            assertEquals(139.6917, tab.map.cameraPosition.target.longitude, 1e-4)
            // The target latitude lies between 35.67 and the fix's 35.6896, so the fix shows a
            // little above the centre.
            assertTrue(tab.map.cameraPosition.target.latitude in 35.67..35.6896)
            assertTrue(tab.marker("inc-001").isVisible)
            assertFalse(tab.marker("inc-006").isVisible)
            // The progress overlay is hidden once loading ends.
            assertEquals(View.GONE, tab.fragment.progressLayout.visibility)

            // performMarkerClick returns true when the marker's click is handled.
            assertTrue(tab.map.performMarkerClick(tab.marker("inc-001")))
            host.settle(300)
            val sheet = tab.fragment.requireView().findViewById<View>(R.id.bottom_sheet_incident)!!
            // A tap on a marker brings the incident sheet out of its hidden state.
            assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)
            val texts = Host.texts(sheet)
            assertTrue(texts.toString(), texts.containsAll(listOf("火災", "発生中", "東京都新宿区西新宿")))
            assertTrue(texts.any { it.startsWith("新宿のひと") && it.endsWith("ビルの方から煙が上がっています") })

            tab.click(R.id.button_category)
            host.settle(300)
            val filter = tab.fragment.childFragmentManager.fragments.single { it is MapCategoryFilterFragment }
            // Taps the fire category and applies the filter, which hides inc-001, a fire, and
            // keeps inc-002.
            filter.requireView().findViewById<View>(R.id.image_icon_fire)!!.performClick()
            filter.requireView().findViewById<View>(R.id.button_apply)!!.performClick()
            host.settle(300)
            assertFalse(tab.marker("inc-001").isVisible)
            assertTrue(tab.marker("inc-002").isVisible)
            assertEquals(View.GONE, tab.fragment.progressLayout.visibility)
        }
    }

    /** Coming back to the app reloads the map only after 30 minutes away. */
    @Test
    fun mapReloadsOnlyAfterThirtyMinutesAway() {
        Host().use { host ->
            val tab = openMapTab(host)
            // Only the last controller, the one showing the map, is kept; the earlier activities
            // are taken through pause, stop and destroy so they cannot react to the restart.
            val shown = host.controllers.last()
            host.controllers.dropLast(1).forEach { it.pause().stop().destroy() }
            host.controllers.retainAll(listOf(shown))
            val first = tab.map.markers
            // Stops the activity, idles one second, moves the Joda clock forward by the given
            // minutes (29 minutes is 1,740,000 ms), then restarts and resumes it.
            fun comeBackAfter(minutes: Long) {
                shown.pause().stop()
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                DateTimeUtils.setCurrentMillisOffset(minutes * 60_000)
                shown.restart().resume()
                host.settle(500)
            }
            try {
                comeBackAfter(29)
                // After 29 minutes there are still four requests and the markers are the same
                // objects, so nothing was reloaded.
                assertEquals(4, host.server.requests().count { it == "GET /incidents" })
                assertEquals(first, tab.map.markers)
                comeBackAfter(31)
                // After 31 minutes another four requests bring the total to 8, and six markers are
                // back.
                host.waitUntil { host.server.requests().count { it == "GET /incidents" } == 8 && tab.map.markers.size == 6 }
                // Every marker after the reload is a new object.
                assertTrue(tab.map.markers.none { it in first })
                assertEquals(View.GONE, tab.fragment.progressLayout.visibility)
            } finally {
                // Resets the Joda clock offset even when an assertion fails, so later tests see
                // the system time.
                DateTimeUtils.setCurrentMillisSystem()
            }
        }
    }

    /** With the map server unreachable the fetch still ends, with no items, so the map is set up empty. */
    @Test
    fun unreachableServerGivesNoItems() {
        Host().use { host ->
            System.setProperty("welverix.server", "http://127.0.0.1:1/")
            var items: List<GeoJSON<*>>? = null
            // fetchAllItems reports through a callback; the test polls until it has been called.
            MapDataRepository().fetchAllItems { items = it }
            host.waitUntil { items != null }
            // A failed fetch gives an empty list, not null.
            assertEquals(emptyList<GeoJSON<*>>(), items)
        }
    }
}
