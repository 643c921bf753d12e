/*
 * Checks the settings list: its header texts, the log upload queued on resume, the screen that
 * each header opens, and the popup that appears on the seventh tap of the version header. Some
 * headers start their own activity; others open a screen that holds a fragment in
 * layout_container. shown turns either kind into a single class so that one map can describe both.
 */
package jp.welverix.activity

import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.work.WorkManager
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.fragments.CategorySettingFragment
import jp.welverix.fragments.FeedbackSettingFragment
import jp.welverix.fragments.PushSettingFragment
import jp.welverix.fragments.ScheduleNotificationSettingFragment
import jp.welverix.fragments.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * Gives the class of the fragment in layout_container if there is one, and otherwise the class
     * of the activity, so a map value can be either.
     */
    private fun shown(screen: android.app.Activity): Any =
        screen.fragmentManager.findFragmentById(R.id.layout_container)?.javaClass ?: screen.javaClass

    /** The settings list from a tab's toolbar; each header opens its screen. */
    @Test
    fun headersOpenTheirScreens() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val settings = flow.settings(main)
            assertTrue("設定" in Host.texts(settings.window.decorView))
            assertTrue(Host.texts(settings.listView).containsAll(listOf("地域の設定", "未設定", "路線の設定", "タブの並び替え", "ご意見・ご要望")))
            // onResume queues the log upload
            assertEquals(1, WorkManager.getInstance(settings).getWorkInfosForUniqueWork("LogSubmitWorker").get().size)
            // Terms and privacy both map to WebFragment, so the privacy header is also checked by
            // the page it loads.
            val screens = mapOf(
                R.id.pref_area to AreaSettingActivity::class.java,
                R.id.pref_train to TrainSettingActivity::class.java,
                R.id.pref_media to NewsTabListActivity::class.java,
                R.id.pref_category to CategorySettingFragment::class.java,
                R.id.pref_push to PushSettingFragment::class.java,
                R.id.pref_schedule_push to ScheduleNotificationSettingFragment::class.java,
                R.id.pref_feedback to FeedbackSettingFragment::class.java,
                R.id.pref_terms to WebFragment::class.java,
                R.id.pref_privacy to WebFragment::class.java)
            // Each screen is left before the next header is tapped, so settings is resumed again
            // at every tap.
            for ((id, screen) in screens) {
                val opened = flow.header(settings, id)
                assertEquals(screen, shown(opened))
                if (id == R.id.pref_privacy) {
                    val page = opened.findViewById<WebView>(R.id.web_common)!!
                    assertEquals("https://welverix.jp/privacy", shadowOf(page).lastLoadedUrl)
                }
                flow.back(opened, settings)
            }
        }
    }

    /** The version header shows the version; the seventh tap in a row shows the popup. */
    @Test
    fun versionTappedSevenTimesShowsPopup() {
        Host().use { host ->
            val settings = ScreenFlow(host).settings(host.launch())
            // Adapter position 9 is the version header; getView builds that row without a scroll.
            assertTrue("7.10.0" in Host.texts(settings.listView.adapter.getView(9, null, settings.listView)))
            // Counts the process-wide windows whose root name starts with PopupWindow.
            fun popups() = WindowManagerGlobal.getInstance().viewRootNames.count { it.startsWith("PopupWindow") }
            // Six taps in a row show nothing, and the seventh shows exactly one popup.
            repeat(6) { ScreenFlow.tapHeader(settings, R.id.pref_easter) }
            host.settle(100)
            assertEquals(0, popups())
            ScreenFlow.tapHeader(settings, R.id.pref_easter)
            host.settle(100)
            assertEquals(1, popups())
        }
    }
}
