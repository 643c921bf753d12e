package jp.welverix

import jp.welverix.activity.BottomNavigationActivity
import jp.welverix.fragments.feeds.HeadlineParentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The icon launch ends on the main screen, the headline tab showing the server's first page. */
    @Test
    fun iconLaunchShowsHeadlineTabWithServerItems() {
        Host().use { host ->
            val shown = host.launch()
            assertTrue(shown is BottomNavigationActivity)
            host.waitUntil { "新宿区 来月から粗大ごみの受付をオンライン化" in Host.texts(shown.window.decorView) }
            assertTrue(host.server.requests().any { it.contains("algorithmFeed") })

            // recreated (as on rotation), it holds the headline tab once, not a new one over the restored one
            val recreated = host.controllers.first { it.get() === shown }.recreate().get() as BottomNavigationActivity
            host.settle()
            assertEquals(1, recreated.supportFragmentManager.fragments.count { it is HeadlineParentFragment })
        }
    }
}
