package jp.welverix.logic.topics

import android.preference.PreferenceActivity
import android.preference.PreferenceFragment
import com.google.firebase.messaging.FirebaseMessaging
import android.widget.ListView
import jp.welverix.Host
import jp.welverix.ScreenFlow
import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.model.topics.FCMTopic
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushTopicsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The topics this install is subscribed to at FCM (kept by the stand-in). */
    private fun topics() = ScreenFlow.topics(app)

    private fun ListView.click(position: Int) = performItemClick(getChildAt(position), position, adapter.getItemId(position))

    /**
     * After the first launch every news topic and the four digest hours are subscribed and
     * the server keeps this install's record; switching sports off in the push settings
     * unsubscribes it, and the server's record then holds the token, topics, digest hours and tabs.
     */
    @Test
    fun launchSubscribesTopicsAndSettingsChangeUpdatesInstallation() {
        Host().use { host ->
            val main = host.launch()
            val schedules = listOf("schedule-7-android", "schedule-12-android", "schedule-18-android", "schedule-22-android")
            host.waitUntil { topics().containsAll(FCMTopic.values().map { it.topic } + schedules) && host.server.installations().isNotEmpty() }
            assertEquals(PreferenceUtils.loadString(app, Const.StringKeys.AD_ID), host.server.installations().single()["uuid"].asString)

            // Settings → 速報通知の設定 → スポーツ off → back
            val settings = host.start(SettingsActivity::class.java, SettingsActivity.makeIntent(main))
            val headers = settings.findViewById<ListView>(android.R.id.list)!!
            headers.click((0 until headers.count).first { (headers.adapter.getItem(it) as PreferenceActivity.Header).id == R.id.pref_push.toLong() })
            val pushSettings = host.next(settings)!!
            val fragment = pushSettings.fragmentManager.findFragmentById(R.id.layout_container) as PreferenceFragment
            val list = fragment.view!!.findViewById<ListView>(android.R.id.list)!!
            val sports = fragment.findPreference(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_SPORTS)
            list.click((0 until list.count).first { list.adapter.getItem(it) === sports })
            host.controllers.last().pause().stop().destroy()

            host.waitUntil { host.server.installations().single()["channels"].asJsonArray.none { it.asString == "sports" } }
            assertFalse("sports-android" in topics())
            assertTrue("world-android" in topics())
            val installation = host.server.installations().single()
            assertEquals(PreferenceUtils.loadString(app, Const.StringKeys.FCM_TOKEN), installation["instanceId"].asString)
            assertEquals(FCMTopic.values().map { it.topicName }.toSet() - "sports", installation["channels"].asJsonArray.map { it.asString }.toSet())
            assertEquals(listOf("0700", "1200", "1800", "2200"), installation["schedules"].asJsonArray.map { it.asString })
            assertTrue(installation["tabs"].asJsonArray.map { it.asInt }.containsAll(listOf(0, 2)))
        }
    }

    /**
     * Launch after an upgrade from a build before the earthquake intensities: the old earthquake
     * topic gives way to the intensity topics; the evacuation switch follows the old push switch.
     */
    @Test
    fun upgradeMovesEarthquakeTopicToIntensities() {
        Host().use { host ->
            PreferenceUtils.saveInt(app, Const.IntegerKeys.VERSION_CODE, 200)
            PreferenceUtils.saveBoolean(app, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, true)
            FirebaseMessaging.getInstance().subscribeToTopic("earthquake-android")
            host.launch()
            assertFalse("earthquake-android" in topics())
            assertTrue(topics().containsAll(listOf("earthquake-s-android", "earthquake-3-android", "earthquake-4-android", "earthquake-l-android")))
            assertTrue(PreferenceUtils.loadBoolean(app, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EVACUATION))
        }
    }
}
