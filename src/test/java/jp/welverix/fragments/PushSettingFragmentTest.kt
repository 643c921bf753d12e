/*
 * Checks how the push settings screen changes the subscribed topics read by topics(main).
 * Switching off a category removes its topic at once and later from the channels of the last
 * installation the server received. The intensity list subscribes the chosen level and the ones
 * above it, and switching earthquakes off drops them all. Switching push off asks first, and once
 * confirmed removes every -android topic except the schedule ones.
 */
package jp.welverix.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.ScreenFlow.Companion.tapPreference
import jp.welverix.ScreenFlow.Companion.topics
import jp.welverix.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushSettingFragmentTest {
    /**
     * Only earthquake-* topics are kept, as a set, so their order does not matter.
     */
    private fun earthquakes(main: Activity) = topics(main).filter { it.startsWith("earthquake-") }.toSet()

    /** Picks the intensity at [index] of the list (S, L, 4, 3). */
    private fun Host.intensity(screen: Activity, index: Int) {
        // Tapping the list preference opens a platform AlertDialog; the item click gets a row
        // built by the adapter for that index.
        tapPreference(screen, "notifications_push_earthquake_intensity_key")
        settle(100)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The list order is S, L, 4, 3, so index 2 picks 4 and gives the topics 4 and l.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        settle(100)
    }

    private fun ScreenFlow.push(settings: SettingsActivity) = header(settings, R.id.pref_push)

    /** A topic switched off and an intensity chosen change the subscribed topics. */
    @Test
    fun switchesChangeSubscribedTopics() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            assertTrue("sports-android" in topics(main))
            val settings = flow.settings(main)
            val push = flow.push(settings)
            tapPreference(push, "notifications_push_sports_key")
            host.intensity(push, 2)   // 震度4以上
            flow.back(push, settings)
            assertFalse("sports-android" in topics(main))
            assertEquals(setOf("earthquake-4-android", "earthquake-l-android"), earthquakes(main))
            // The server sees the change only through a later installation post, so the test waits
            // until the last one lacks sports.
            host.waitUntil { "sports" !in host.server.installations().last().getAsJsonArray("channels").map { it.asString } }
        }
    }

    /** Intensity → earthquake topics; the earthquake switch off drops them all. */
    @Test
    fun earthquakeTopicSets() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val settings = flow.settings(main)
            // Each pair is a list index and the levels it subscribes: index 1 (L) gives only l,
            // index 3 (3) gives 3, 4 and l, and index 0 (S) gives all four.
            val sets = listOf(
                1 to setOf("l"),
                3 to setOf("3", "4", "l"),
                0 to setOf("s", "3", "4", "l"))
            for ((index, expected) in sets) {
                // The push screen is opened again in every round because back closed it.
                val push = flow.push(settings)
                host.intensity(push, index)
                flow.back(push, settings)
                assertEquals(expected.map { "earthquake-$it-android" }.toSet(), earthquakes(main))
            }
            val push = flow.push(settings)
            // With the earthquake switch off, no intensity topic stays, whatever was picked last.
            tapPreference(push, "notifications_push_earthquake_key")
            flow.back(push, settings)
            assertEquals(emptySet<String>(), earthquakes(main))
        }
    }

    /** Push off asks first; confirmed, every topic of the list is dropped. */
    @Test
    fun pushOffConfirmedDropsAllTopics() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val settings = flow.settings(main)
            val push = flow.push(settings)
            tapPreference(push, "notifications_push_key")
            // The confirmation is an AppCompat AlertDialog, unlike the platform one the intensity
            // list uses.
            val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            host.settle(100)
            flow.back(push, settings)
            // Schedule topics are left out of the check; only the other -android topics must be
            // gone.
            val left = topics(main).filter { it.endsWith("-android") && !it.startsWith("schedule-") }
            assertEquals(emptyList<String>(), left)
        }
    }
}
