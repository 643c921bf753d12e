/*
 * Robolectric test for the lifeline tab: with Tokyo and Shinjuku stored, the app is launched, the
 * tab is opened through Feeds.tab, and the test checks the order of the cells, the uids of the
 * hazards listed, the weather texts, and where the location cell leads.
 */
package jp.welverix.fragments.feeds

import android.view.View
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.model.content.WeatherContent
import jp.welverix.model.content.section.LocationSectionContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifelineParentFragmentTest {
    /** The weather, disasters and warnings of the user's city; the location cell opens the area settings. */
    @Test
    fun weatherAndHazardsOfTheUsersCity() {
        Feeds.settings(13, "13104")
        Host().use { host ->
            val activity = host.launch()
            val list = Feeds.tab(host, activity, R.id.navigation_lifeline)
            // The location cell comes first and the weather cell second.
            assertTrue(Feeds.items(list)[0] is LocationSectionContent && Feeds.items(list)[1] is WeatherContent)
            // Not the warnings of Osaka, Yokohama or Hachioji.
            assertEquals(listOf("evc-001", "eq-001", "wrn-002", "tph-001", "trn-001", "vlc-001"), Feeds.uids(list))
            val texts = Host.texts(list)
            // Checks the city name, the forecast text and the two temperatures shown in the
            // weather cell.
            assertTrue(texts.toString(), texts.containsAll(listOf("東京都新宿区", "晴れ時々くもり", "28", "21")))

            Feeds.cell(host, list) { it is LocationSectionContent }.findViewById<View>(R.id.text_location_change)!!.performClick()
            // next_transition tells the settings screen which page to open, here the area page.
            assertEquals(R.id.pref_area, Feeds.started(activity).getIntExtra("next_transition", 0))
        }
    }
}
