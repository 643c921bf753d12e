/*
 * Checks that an installation upsert reaches the Host server with the saved FCM token and channel
 * list, and that a later subscription check brings the FCM topics into line with it. The token is
 * saved before updateInstallation so the upsert can carry it. confirmSubscription runs only after
 * the stored status reads VALID and the server holds exactly one installation.
 */
package jp.welverix.logic.topics

import jp.welverix.Host
import jp.welverix.ScreenFlow
import jp.welverix.logic.ParseRegister
import jp.welverix.model.InstallationStatus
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
class PushSubscribeManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the FCM topics this install is subscribed to, through ScreenFlow.
     */
    private fun topics() = ScreenFlow.topics(app)

    /** The installation upsert is stored; the subscriptions check then subscribes what the stored installation lacks. */
    @Test
    fun installationUpsertThenSubscriptionsFollowIt() {
        Host().use { host ->
            PreferenceUtils.saveString(app, Const.StringKeys.FCM_TOKEN, "token-1")
            ParseRegister(app).updateInstallation(listOf("local", "old-topic"))
            // The upsert runs asynchronously; the stored status turning VALID is the signal that
            // the server has answered.
            host.waitUntil { PreferenceUtils.loadString(app, Const.StringKeys.INSTALLATION_STATUS) == InstallationStatus.VALID.keyName }
            val stored = host.server.installations().single()
            assertEquals("token-1", stored["instanceId"].asString)
            assertEquals(listOf("local", "old-topic"), stored["channels"].asJsonArray.map { it.asString })

            PushSubscribeManager(app).confirmSubscription()
            host.waitUntil { "world-android" in topics() }
            assertTrue(host.server.requests().any { it.startsWith("POST /v1/graphql subscriptions") })
            // local is among the stored channels, yet its topic must stay unsubscribed, so the
            // check does not mirror every stored channel.
            assertFalse("local-android" in topics())
        }
    }
}
