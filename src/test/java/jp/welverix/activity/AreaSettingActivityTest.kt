/*
 * Walks the area settings screens and checks where a chosen area ends up: the stored area and city
 * codes, the push topics, and the area cells of the main tabs. ScreenFlow moves between screens so
 * each one is paused, stopped and later resumed in order, and each child's result reaches its
 * parent. The Config annotation installs HostGeocoder for the whole class, and its shared address
 * decides what a simulated location resolves to. Each test builds its own Host inside use, so the
 * host is closed even when an assertion fails.
 */
package jp.welverix.activity

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.ScreenFlow.Companion.tap
import jp.welverix.ScreenFlow.Companion.topics
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The host's geocoder: the address it answers for any location (Robolectric's answers none). */
@Implements(Geocoder::class)
class HostGeocoder {
    /**
     * Companion members are static on the shadow, so the address set here is seen by every
     * Geocoder and stays until it is set again.
     */
    companion object {
        /**
         * While this is null, getFromLocation answers an empty list, as the unshadowed geocoder
         * would.
         */
        var address: Address? = null

        /**
         * JvmStatic makes this a static Java method, which replacing the static Geocoder.isPresent
         * requires; answering true lets code that checks for a geocoder go on to ask it.
         */
        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    /**
     * Ignores the coordinates and maxResults: listOfNotNull gives one address when one is set and
     * none when it is null.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class AreaSettingActivityTest {
    /**
     * Passing false types the query without submitting it; settle lets the list refilter before
     * every text in it is read, in row order.
     */
    private fun Host.cityNames(search: CitySearchActivity, query: String): List<String> {
        search.findViewById<SearchView>(R.id.search_view)!!.setQuery(query, false)
        settle(100)
        return Host.texts(search.findViewById(R.id.list_train)!!)
    }

    /** Region → prefecture → city; the area tab, the lifeline and the area topics follow. */
    @Test
    fun cityChosenByRegionReachesTabsAndTopics() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val settings = flow.settings(main)
            val area = flow.header(settings, R.id.pref_area)
            // Rows are counted by adapter position, so a change to the row order moves every tap
            // in this test.
            area.findViewById<RecyclerView>(R.id.list_area)!!.tap(9)   // 関東
            // The tap only asks for the next screen; open pauses and stops area and returns the
            // screen that was started.
            val detail = flow.open(area)
            detail.findViewById<RecyclerView>(R.id.list_area_detail)!!.tap(5)   // 東京都
            val search = flow.open(detail) as CitySearchActivity
            // The query narrows the list so that the wanted city is row 0 for the tap below.
            host.cityNames(search, "しんじゅく")
            search.findViewById<RecyclerView>(R.id.list_train)!!.tap(0)
            // Each back returns its parent, so the nesting unwinds search, detail and area in that
            // order and passes each result one level up.
            flow.back(flow.back(flow.back(search, detail), area), settings)
            assertTrue("東京都新宿区" in Host.texts(settings.listView))
            assertTrue(topics(main).containsAll(listOf("area-13", "city-13104")))
            // The default area's topic must not remain once a city is set.
            assertFalse("area--1" in topics(main))
            flow.back(settings, main)
            // waitUntil polls because the headline redraws only after main has resumed.
            host.waitUntil { "東京都新宿区" in Host.texts(main.window.decorView) }   // the headline's area cell
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.navigation_lifeline
            host.waitUntil { "東京都新宿区" in Host.texts(main.window.decorView) }   // the lifeline's area cell
        }
    }

    /** City search: within the prefecture only, by kana or name, every city for no text. */
    @Test
    fun citySearchRules() {
        Host().use { host ->
            host.launch()
            // Opens the city search directly for prefecture 13; launch runs first so there is a
            // controller whose activity can build the intent.
            val tokyo = host.start(CitySearchActivity::class.java, CitySearchActivity.createIntent(host.controllers[0].get(), 13))
            // An empty query lists every city of the prefecture, in this order.
            assertEquals(listOf("渋谷区", "新宿区", "中央区", "千代田区", "八王子市", "港区"), host.cityNames(tokyo, ""))
            assertEquals(listOf("新宿区"), host.cityNames(tokyo, "しんじゅく"))
            assertEquals(listOf("新宿区"), host.cityNames(tokyo, "新宿"))
            // The same name in prefecture 27 finds nothing, so the search never crosses
            // prefectures.
            val osaka = host.start(CitySearchActivity::class.java, CitySearchActivity.createIntent(tokyo, 27))
            assertEquals(emptyList<String>(), host.cityNames(osaka, "新宿"))
        }
    }

    /** "Use my location": an unknown zip code is refused and nothing is stored; a known one sets the city. */
    @Test
    fun locationByZipCode() {
        Host().use { host ->
            val app = host.launch().application
            // Both the permission and an enabled GPS provider are needed before the screen can get
            // a location.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // The address is set before the fix arrives, so it is in place when the fix is
            // geocoded; time and elapsedRealtimeNanos are set to now so the fix counts as current.
            fun at(zip: String) {
                HostGeocoder.address = Address(Locale.JAPAN).apply { postalCode = zip; adminArea = "東京都"; setAddressLine(0, "〒$zip 東京都新宿区") }
                shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 35.69; longitude = 139.69; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            }
            val area = host.start(AreaSettingActivity::class.java)
            fun useMyLocation() {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)   // taps closer than a second apart are ignored
                area.findViewById<RecyclerView>(R.id.list_area)!!.tap(5)
                host.settle(100)
            }
            // The row is tapped before the location comes, so the screen is already listening when
            // the fix is simulated.
            useMyLocation()
            at("999-9999")
            host.waitUntil { ShadowToast.getTextOfLatestToast() == "現在地から地域を特定できませんでした" }
            // A refused zip leaves the screen open and the area code at its default.
            assertFalse(area.isFinishing)
            assertEquals(Const.DEFAULT_AREA_CODE, PreferenceUtils.loadInt(area, Const.IntegerKeys.AREA_CODE))
            useMyLocation()
            at("160-0022")
            // A known zip makes the screen finish itself, so back is not needed.
            host.waitUntil { area.isFinishing }
            assertEquals("地域を「東京都新宿区」に変更しました", ShadowToast.getTextOfLatestToast())
            assertEquals("13104", PreferenceUtils.loadString(area, Const.StringKeys.CITY_CODE))
            assertEquals(13, PreferenceUtils.loadInt(area, Const.IntegerKeys.AREA_CODE))
        }
    }

    /**
     * A visit that leaves the local-news switch alone keeps the local topic; the switch drops it on
     * leaving; reset goes back to 未設定 and its topic.
     */
    @Test
    fun localSwitchAndReset() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            // Saved before settings opens, so the settings screen subscribes area-13 from the
            // start.
            PreferenceUtils.saveInt(main, Const.IntegerKeys.AREA_CODE, 13)
            val settings = flow.settings(main)
            assertTrue("area-13" in topics(main))
            assertTrue("local-android" in topics(main))
            var area = flow.header(settings, R.id.pref_area)
            // Leaving without touching anything keeps local-android.
            flow.back(area, settings)
            assertTrue("local-android" in topics(main))
            area = flow.header(settings, R.id.pref_area)
            // Row 1 is the local-news switch; the topic is dropped when the screen is left, not
            // when the switch is tapped.
            area.findViewById<RecyclerView>(R.id.list_area)!!.tap(1)
            flow.back(area, settings)
            assertFalse("local-android" in topics(main))
            area = flow.header(settings, R.id.pref_area)
            // Row 3 resets the area: 未設定 comes back, area--1 replaces area-13.
            area.findViewById<RecyclerView>(R.id.list_area)!!.tap(3)
            flow.back(area, settings)
            assertTrue("未設定" in Host.texts(settings.listView))
            assertTrue("area--1" in topics(main))
            assertFalse("area-13" in topics(main))
        }
    }
}
