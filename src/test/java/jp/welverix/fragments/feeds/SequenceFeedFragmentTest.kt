/*
 * Robolectric test for the sequence feeds opened from "もっと見る" links: the headline's schedule feed,
 * the breaking tab's push history and a follow-up feed. Each step taps a label, takes the started
 * activity from host.next and waits for an item text. A recreation of the history screen checks
 * that only one feed fragment is restored. A schedule screen started with a digest topic shows
 * only that digest.
 */
package jp.welverix.fragments.feeds

import android.app.Activity
import android.view.View
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.ModalNativeContentActivity
import jp.welverix.activity.NativeContentActivity
import jp.welverix.logic.content.Taps.tap
import jp.welverix.model.tabs.Tab
import jp.welverix.model.topics.ScheduleTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SequenceFeedFragmentTest {
    private fun texts(activity: Activity) = Host.texts(activity.window.decorView)

    /** The headline's "more" opens the schedule feed; push history's follow-up link opens the follow-up feed. */
    @Test
    fun scheduleAndFollowUpFeedsListTheirItems() {
        Host().use { host ->
            val main = host.launch()
            // Waits for a headline item so the main feed is loaded before "もっと見る" is tapped.
            host.waitUntil { "新宿区 来月から粗大ごみの受付をオンライン化" in texts(main) }

            tap(host, main, "もっと見る")
            val schedule = host.next(main) as ModalNativeContentActivity
            host.waitUntil { "今日の話題：新紙幣の流通状況" in texts(schedule) }
            assertTrue(texts(schedule).containsAll(listOf("いま話題のニュースまとめ", "今日の話題：週末のおでかけ情報")))

            // Switches to the breaking tab through its bottom navigation item.
            tap(host, main.findViewById<View>(R.id.navigation_breaking)!!)
            host.waitUntil { "【続報】補正予算の成立を受け首相が会見" in texts(main) }
            tap(host, main, "もっと見る")
            val history = host.next(main) as ModalNativeContentActivity
            host.waitUntil { "【速報】補正予算が成立" in texts(history) }
            assertTrue("速報の履歴" in texts(history))
            // The follow-up link on the history item opens a NativeContentActivity, not a modal
            // one.
            tap(host, history, "続報 1件")
            val followUp = host.next(history) as NativeContentActivity
            host.waitUntil { "【続報】補正予算の成立を受け首相が会見" in texts(followUp) }
            assertTrue("「【速報】補正予算が成立」の続報" in texts(followUp))
            // The history screen recreated (as on rotation) restores its own feed, once.
            val recreated = host.controllers.first { it.get() === history }.recreate().get() as ModalNativeContentActivity
            host.waitUntil { "【速報】補正予算が成立" in texts(recreated) }
            // Exactly one SequenceFeedFragment after recreation, so the restored fragment is not
            // joined by a second copy.
            assertEquals(1, recreated.supportFragmentManager.fragments.count { it is SequenceFeedFragment })

            // A digest topic narrows the schedule feed to that digest.
            val morning = host.start(ModalNativeContentActivity::class.java,
                    ModalNativeContentActivity.createIntent(main, Tab.Schedule.id, ScheduleTopic.Morning))
            host.waitUntil { "朝のニュースまとめ" in texts(morning) }
            // The digest screen leaves out the general schedule item.
            assertFalse("今日の話題：新紙幣の流通状況" in texts(morning))
        }
    }
}
