/*
 * Drives the maintenance banner through Remote Config values published on the Host server. banners
 * looks for MaintenanceView among the views held by the activity's window manager, so the banner
 * is found as an added window rather than inside the layout. The first test publishes only the
 * flag and relies on the default text and URL. The second overrides all three values and toggles
 * the banner across pause and resume.
 */
package jp.welverix.views

import android.webkit.WebView
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.ArticleWebActivity
import jp.welverix.activity.BottomNavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class MaintenanceViewTest {

    private fun banners(activity: BottomNavigationActivity) =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.filterIsInstance<MaintenanceView>()

    /** With maintenance on, the banner shows its text above the main screen and a tap opens the notice page. */
    @Test
    fun maintenanceBannerShowsAndOpensItsPage() {
        Host().use { host ->
            host.server.publishRemoteConfig("is_maintenance", "true")
            val main = host.launch() as BottomNavigationActivity
            host.waitUntil { banners(main).isNotEmpty() }
            val banner = banners(main).single()
            // With neither maintenance_text nor maintenance_url published, the banner shows its
            // default text and opens a welverix.jp maintenance page.
            assertEquals(listOf("ただいまメンテナンス中です。詳しくはこちら"), Host.texts(banner))

            banner.performClick()
            val page = host.next(main) as ArticleWebActivity
            val loaded = shadowOf(page.findViewById<WebView>(R.id.web_article)).lastLoadedUrl
            // The loaded URL doubles as the failure message, so a mismatch shows what actually
            // loaded; only its prefix is checked.
            assertTrue(loaded, loaded.startsWith("https://welverix.jp/maintenance"))
        }
    }

    /** The banner follows the flag on each resume, leaves with the screen, and a non-http URL opens nothing. */
    @Test
    fun bannerFollowsFlagAndIgnoresNonHttpUrl() {
        Host().use { host ->
            val main = host.launch() as BottomNavigationActivity
            assertTrue(banners(main).isEmpty())

            val controller = host.controllers.last()
            mapOf("is_maintenance" to "true", "maintenance_url" to "welverix://web", "maintenance_text" to "停止中")
                .forEach(host.server::publishRemoteConfig)
            // Values published after launch are picked up through a pause and resume cycle.
            controller.pause().resume()
            host.waitUntil { banners(main).isNotEmpty() }
            val banner = banners(main).single()
            assertEquals(listOf("停止中"), Host.texts(banner))
            shadowOf(main).clearNextStartedActivities()
            banner.performClick()
            assertEquals(null, shadowOf(main).nextStartedActivity)

            // Pausing alone takes the banner window away.
            controller.pause()
            assertTrue(banners(main).isEmpty())
        }
    }
}
