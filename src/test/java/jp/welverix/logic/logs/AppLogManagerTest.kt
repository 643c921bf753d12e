/*
 * Runs the app against Host's fake server and checks its event log end to end. A tap on the
 * settings menu item is recorded, submitted through the LogSubmitWorker unique work, and read back
 * from the server's Kinesis records. settingClicks narrows those records to setting_click feed
 * events of one stream and schema, and each test waits for them before asserting. The tests cover
 * the user fields of an event, a new session once the last event is more than ten minutes old, and
 * records held while the server cannot be reached.
 */
package jp.welverix.logic.logs

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonObject
import io.realm.Realm
import io.realm.RealmConfiguration
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ads.InHouseAdsTest.Companion.waitWithClock
import jp.welverix.model.Migration
import jp.welverix.model.databases.RealmTab
import jp.welverix.model.databases.modules.RealmModule
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's events, kept by the Kinesis recorder and sent by LogSubmitWorker. */
@RunWith(RobolectricTestRunner::class)
class AppLogManagerTest {

    /**
     * Opens settings through the toolbar's menu action and returns the screen that this starts.
     */
    private fun openSettings(host: Host, main: Activity): Activity {
        main.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_settings, 0)
        return host.next(main)!!
    }

    /** The events of the stream's records that tell of a tap on 設定. */
    private fun Host.settingClicks(): List<JsonObject> = server.kinesisRecords()
        .filter { it["stream"].asString == "monaca-log-prod" && it["data"].asJsonObject["schema"].asString == "1.0" }
        .map { it["data"].asJsonObject["event"].asJsonObject }
        .filter { it["category"].asString == "feed" && it["name"].asString == "setting_click" }

    @Test
    fun settingsTapIsRecordedAndSubmittedToTheStream() {
        Host().use { host ->
            val main = host.launch()
            val settings = openSettings(host, main)
            host.waitUntil { host.settingClicks().isNotEmpty() }

            // The latest event's user block must carry the stored UUID, the advertising id and the
            // session id stored on the device.
            val user = host.settingClicks().last()["user"].asJsonObject
            assertEquals(PreferenceUtils.loadString(settings, Const.StringKeys.AD_ID), user["uuid"].asString)
            assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(settings).id, user["adid"].asString)
            assertEquals(PreferenceUtils.loadString(settings, Const.StringKeys.SESSION_ID), user["session_id"].asString)
        }
    }

    @Test
    fun eventAfterTenIdleMinutesStartsASessionThatClearsTheStoredTabs() {
        Host().use { host ->
            val main = host.launch()
            val firstSession = PreferenceUtils.loadString(main, Const.StringKeys.SESSION_ID)
            // A tab numbered 5 is stored through this configuration so that its removal by the new
            // session can be seen.
            val config = RealmConfiguration.Builder().schemaVersion(19L).modules(RealmModule()).migration(Migration()).build()
            Realm.getInstance(config).use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(RealmTab().apply { number = 5 }) } }

            // Moves the last session time back 601,000 ms, ten minutes plus one second, so the
            // next event falls past the idle limit.
            PreferenceUtils.saveLong(main, Const.LongKeys.SESSION_TIME_MILLIS, System.currentTimeMillis() - 10 * 60 * 1000L - 1000L)
            openSettings(host, main)
            host.waitUntil { host.settingClicks().isNotEmpty() }

            val session = host.settingClicks().last()["user"].asJsonObject["session_id"].asString
            assertNotEquals(firstSession, session)
            // The new session id differs from the first and is 16 characters long.
            assertEquals(16, session.length)
            Realm.getInstance(config).use { realm -> assertEquals(0, realm.where(RealmTab::class.java).findAll().size) }
        }
    }

    @Test
    fun recordsStayWhileTheStreamIsUnreachableAndGoOutOnTheWorkersRetry() {
        Host().use { host ->
            val main = host.launch()
            // Points the app at an address where nothing answers, so the first submit fails and
            // the work returns to ENQUEUED after at least one attempt.
            System.setProperty("welverix.server", "http://127.0.0.1:1/")
            val settings = openSettings(host, main)
            host.waitUntil {
                WorkManager.getInstance(settings).getWorkInfosForUniqueWork("LogSubmitWorker").get().single()
                    .let { it.runAttemptCount >= 1 && it.state == WorkInfo.State.ENQUEUED }
            }
            // The real server is restored before the retry; at this point no record has reached
            // it.
            System.setProperty("welverix.server", host.server.baseUrl())
            assertTrue(host.server.kinesisRecords().isEmpty())

            // the app is in the foreground: the work runs again 10 s later
            waitWithClock(host) { host.settingClicks().isNotEmpty() }
            // The retry also sends records held since launch, such as start_application, not only
            // the settings tap.
            assertTrue(host.server.kinesisRecords().any { it["data"].asJsonObject["event"].asJsonObject["name"].asString == "start_application" })
        }
    }
}
