/*
 * Checks the digest notification settings: the four hours start subscribed, and switching one off
 * replaces its topic and removes its hour from the last installation sent to the server. Switching
 * the main switch off leaves only schedule--1-android and an empty schedule list.
 */
package jp.welverix.fragments

import android.app.Activity
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.ScreenFlow.Companion.tapPreference
import jp.welverix.ScreenFlow.Companion.topics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleNotificationSettingFragmentTest {
    private fun digests(main: Activity) = topics(main).filter { it.startsWith("schedule-") }.toSet()

    /**
     * The schedules of the most recent installation the server has received, as strings such as
     * "1200".
     */
    private fun Host.installedSchedules() = server.installations().last().getAsJsonArray("schedules").map { it.asString }

    /** A digest switched off leaves its hour; the main switch off leaves them all. */
    @Test
    fun digestSwitchesChangeSubscribedHours() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val all = listOf(7, 12, 18, 22).map { "schedule-$it-android" }.toSet()
            assertEquals(all, digests(main))
            val settings = flow.settings(main)
            var digest = flow.header(settings, R.id.pref_schedule_push)
            tapPreference(digest, "schedule_notifications_morning_key")
            flow.back(digest, settings)
            // Switching the morning digest off drops schedule-7 and adds schedule--1-android, and
            // the server's list keeps the other three hours in HHMM form.
            assertEquals(all - "schedule-7-android" + "schedule--1-android", digests(main))
            host.waitUntil { host.installedSchedules() == listOf("1200", "1800", "2200") }
            digest = flow.header(settings, R.id.pref_schedule_push)
            tapPreference(digest, "schedule_notifications_key")
            flow.back(digest, settings)
            // With the main switch off, only the -1 topic is left.
            assertEquals(setOf("schedule--1-android"), digests(main))
            host.waitUntil { host.installedSchedules().isEmpty() }
        }
    }
}
