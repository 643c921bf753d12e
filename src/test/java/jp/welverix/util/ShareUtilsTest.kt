/*
 * Walks the share paths of the running app with the Host harness: a long press on a feed cell, the
 * share item in the article screen's menu, and a Custom Tab's action button. Each path must start
 * a chooser whose inner intent carries the title, the URL and the hashtag as its text. The shared
 * helper asserts the chooser and returns that text. The test ends with two inputs that must share
 * nothing.
 */
package jp.welverix.util

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.content.Taps
import jp.welverix.logic.content.Taps.tap
import jp.welverix.model.content.WebAppContent
import jp.welverix.services.ChromeActionReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareUtilsTest {
    /**
     * Fails unless the intent is a chooser with the expected title. The returned text comes from
     * the wrapped EXTRA_INTENT.
     */
    private fun shared(chooser: Intent?): String {
        assertEquals(Intent.ACTION_CHOOSER to "シェアする", chooser!!.action to chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * Opens the article by tapping its title, then presses share on the screen that opened;
     * host.next returns that screen.
     */
    private fun shareFromMenu(host: Host, main: Activity, title: String): String {
        tap(host, main, title)
        val article = host.next(main)!!
        shadowOf(article).clickMenuItem(R.id.action_share)
        return shared(shadowOf(article).nextStartedActivity)
    }

    /** Long-press in the feed, the article menus and the Custom Tab's share button send a chooser with title and URL. */
    @Test
    fun feedLongPressArticleMenusAndCustomTabShare() {
        Host().use { host ->
            val main = host.launch()
            host.waitUntil { "新宿区 来月から粗大ごみの受付をオンライン化" in Host.texts(main.window.decorView) }
            val web = "新駅の開業日が決定 沿線の再開発も本格化 https://share.example/idx-001 #WelveRix"

            val cell = Taps.text(host, main, "新駅の開業日が決定")
            // The long-click listener may sit on an ancestor of the tapped text, so the parents
            // are walked up to the first view that has one.
            generateSequence<View>(cell) { it.parent as? View }.first { it.hasOnLongClickListeners() }.performLongClick()
            assertEquals(web, shared(shadowOf(main).nextStartedActivity))
            assertEquals(web, shareFromMenu(host, main, "新駅の開業日が決定"))
            assertEquals("【解説】防災アプリの新機能、使い方のポイント https://links.example/own-001 #WelveRix",
                    shareFromMenu(host, main, "【解説】防災アプリの新機能"))
            // A tweet is shared as its status URL and the hashtag only, with no title.
            assertEquals("https://twitter.com/welverix_news/status/1000000000000000001 #WelveRix", shareFromMenu(host, main, "気象台「今夜は"))

            val app = RuntimeEnvironment.getApplication()
            // With a Custom Tabs browser installed, tapping the article starts an intent whose
            // action-button bundle holds a PendingIntent. The finally block clears
            // packageNameToUse so the browser choice does not carry over.
            Taps.installCustomTabsBrowser()
            try {
                tap(host, main, "新駅の開業日が決定")
                val tab = shadowOf(main).nextStartedActivity
                val button = tab.getBundleExtra("android.support.customtabs.extra.ACTION_BUTTON_BUNDLE")!!
                button.getParcelable<PendingIntent>("android.support.customtabs.customaction.PENDING_INTENT")!!.send()
                // The PendingIntent is delivered asynchronously, so the host settles before the
                // chooser is read from the application.
                host.settle(200)
                assertEquals(web, shared(shadowOf(app).nextStartedActivity))
            } finally {
                CustomTabsHelper.packageNameToUse = null
            }

            // Nothing is shared for content of unknown type, nor for a payload that does not decode.
            assertNull(ShareUtils.shareIntent(app, WebAppContent()))
            // Two bytes do not decode as an article, so the receiver shows the share-failure toast
            // and starts no activity.
            app.sendBroadcast(Intent("chrome_action_share").setClass(app, ChromeActionReceiver::class.java).putExtra("article", byteArrayOf(1, 2)))
            host.settle(200)
            assertEquals(app.getString(R.string.share_fail_text), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
