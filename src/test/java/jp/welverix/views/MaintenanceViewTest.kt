package jp.welverix.views

import android.webkit.WebView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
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

    /**
     * Stands for values activated from the Remote Config server: the stand-in has no backend and the
     * app sets its defaults only from R.xml.remote_config_defaults, so the test puts them among the
     * stand-in's active values. The next application start reads the defaults again.
     */
    private fun remoteConfig(vararg values: Pair<String, String>) {
        val config = FirebaseRemoteConfig.getInstance()
        // Reading first loads the app's pending defaults, so they do not replace the values put here.
        config.getString("is_maintenance")
        @Suppress("UNCHECKED_CAST")
        val active = FirebaseRemoteConfig::class.java.getDeclaredField("defaults")
            .apply { isAccessible = true }.get(config) as MutableMap<String, String>
        active.putAll(values)
    }

    private fun banners(activity: BottomNavigationActivity) =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.filterIsInstance<MaintenanceView>()

    /** Job 21: with maintenance on, the banner shows its text above the main screen and a tap opens the notice page. */
    @Test
    fun maintenanceBannerShowsAndOpensItsPage() {
        Host().use { host ->
            remoteConfig("is_maintenance" to "true")
            val main = host.launch() as BottomNavigationActivity
            val banner = banners(main).single()
            assertEquals(listOf("ただいまメンテナンス中です。詳しくはこちら"), Host.texts(banner))

            banner.performClick()
            val page = host.next(main) as ArticleWebActivity
            val loaded = shadowOf(page.findViewById<WebView>(R.id.web_article)).lastLoadedUrl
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
            remoteConfig("is_maintenance" to "true", "maintenance_url" to "welverix://web", "maintenance_text" to "停止中")
            controller.pause().resume()
            host.settle(100)
            val banner = banners(main).single()
            assertEquals(listOf("停止中"), Host.texts(banner))
            shadowOf(main).clearNextStartedActivities()
            banner.performClick()
            assertEquals(null, shadowOf(main).nextStartedActivity)

            controller.pause()
            assertTrue(banners(main).isEmpty())
        }
    }
}
