/*
 * Checks train settings: a line picked in the search reaches the installation sent to the server,
 * the topics and the train tab, and the search offers kana and name matches but never a line that
 * is already registered. Slot rows open the search screen through ScreenFlow, and the result of
 * the search fills the slot when back returns to the train screen.
 */
package jp.welverix.activity

import android.app.Activity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.ScreenFlow.Companion.tap
import jp.welverix.ScreenFlow.Companion.topics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainSettingActivityTest {
    /**
     * Types the query without submitting it, waits for the list to refilter, and reads every text
     * in the list in row order.
     */
    private fun Host.lines(search: Activity, query: String): List<String> {
        search.findViewById<SearchView>(R.id.search_view)!!.setQuery(query, false)
        settle(100)
        return Host.texts(search.findViewById(R.id.list_train)!!)
    }

    /** A line chosen in train search shows its status on the train tab and is subscribed. */
    @Test
    fun chosenLineReachesTrainTab() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val settings = flow.settings(main)
            val trains = flow.header(settings, R.id.pref_train)
            val list = trains.findViewById<RecyclerView>(R.id.list_train)!!
            // Row 3 is the first line slot; tapping it starts the search screen.
            list.tap(3)   // 路線1
            val search = flow.open(trains)
            host.lines(search, "やまのて")
            search.findViewById<RecyclerView>(R.id.list_train)!!.tap(0)
            // The result comes back through back, and only then does the slot show the line.
            flow.back(search, trains)
            assertTrue("JR山手線" in Host.texts(list))
            // Row 1 is the train-status push switch, which this tap turns off.
            list.tap(1)   // the train-status push switch, off
            flow.back(flow.back(trains, settings), main)
            // Uses the last installation sent, so earlier sends with other codes do not matter;
            // the codes must be exactly this one line.
            host.waitUntil { host.server.installations().last().getAsJsonArray("trainCodes").map { it.asInt } == listOf(11302) }
            assertTrue("train-code-11302" in topics(main))
            assertFalse("train-status-android" in topics(main))
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.navigation_train
            host.waitUntil { Host.texts(main.window.decorView).containsAll(listOf("JR山手線", "運転見合わせ")) }
        }
    }

    /** Train search: by kana or name; a line already registered is not offered again. */
    @Test
    fun trainSearchRules() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            host.launch()
            val trains = host.start(TrainSettingActivity::class.java)
            val list = trains.findViewById<RecyclerView>(R.id.list_train)!!
            // The first slot is filled here so that the search opened from row 4 already has a
            // registered line.
            list.tap(3)
            var search = flow.open(trains)
            assertEquals(listOf("JR山手線"), host.lines(search, "やまのてせん"))
            assertEquals(listOf("JR山手線"), host.lines(search, "山手"))
            search.findViewById<RecyclerView>(R.id.list_train)!!.tap(0)
            flow.back(search, trains)
            list.tap(4)
            search = flow.open(trains)
            // The registered line is left out even for a matching query.
            assertEquals(emptyList<String>(), host.lines(search, "やまのて"))
        }
    }
}
