/*
 * Checks the media list under settings: follows and unfollows change the main screen's headline
 * tabs and the media topics, unfollowing asks for confirmation only the first time, and per-media
 * push takes effect when a feed is opened. The tap helper reaches any position through
 * ScreenFlow's row, which lays out the whole RecyclerView, and then clicks a child view found by
 * id inside that row.
 */
package jp.welverix.activity

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.ScreenFlow.Companion.row
import jp.welverix.ScreenFlow.Companion.topics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsTabListActivityTest {
    // rows: キャンペーン, 防災 (followed), 旅, メディア, みなと新聞 (followed), さくらTV, ほしぞら
    private fun tap(list: RecyclerView, position: Int, view: Int) = list.row(position).findViewById<android.view.View>(view)!!.performClick()

    /**
     * Collects the tab titles into a set, so the checks below ignore tab order and duplicates.
     */
    private fun tabs(main: Activity): Set<String> {
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)!!
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }.toSet()
    }

    /** Following and unfollowing (confirmed) change the headline tabs and the media topics. */
    @Test
    fun followChangesHeadlineTabs() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            assertTrue("みなと新聞" in tabs(main))
            val settings = flow.settings(main)
            val media = flow.header(settings, R.id.pref_media)
            val list = media.findViewById<RecyclerView>(R.id.list_media)!!
            // Following row 5 needs no dialog; unfollowing row 4 asks first.
            tap(list, 5, R.id.media_follow)
            tap(list, 4, R.id.media_follow)
            val confirm = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue("「みなと新聞」のフォローを解除しますか？" in Host.texts(confirm.window!!.decorView))
            // Only the positive button unfollows; settle lets the row rebind before its label is
            // read.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            host.settle(100)
            // The first two texts of the row are its name and the follow label, which goes back to
            // フォローする.
            assertEquals(listOf("みなと新聞", "フォローする"), Host.texts(list.row(4)).take(2))
            flow.back(flow.back(media, settings), main)
            // The tabs change only after main resumes, so the check is polled.
            host.waitUntil { "さくらTV" in tabs(main) && "みなと新聞" !in tabs(main) }
            assertTrue("media-302-android" in topics(main))
        }
    }

    /** The unfollow confirmation is asked once; per-media push is applied when a feed is opened. */
    @Test
    fun confirmOnceAndPushOnOpeningFeed() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val media = host.start(NewsTabListActivity::class.java)
            val list = media.findViewById<RecyclerView>(R.id.list_media)!!
            tap(list, 4, R.id.media_follow)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            host.settle(100)
            // Clears the latest dialog, so the assertNull below only sees dialogs opened after
            // this point.
            ShadowDialog.reset()
            tap(list, 4, R.id.media_follow)   // followed again
            tap(list, 4, R.id.media_follow)   // and unfollowed: not asked a second time
            assertNull(ShadowDialog.getLatestDialog())
            assertEquals("フォローする", Host.texts(list.row(4))[1])
            tap(list, 1, R.id.receive_notice_subscribe)   // 防災's push on
            // Turning push on alone does not add the topic; it appears only once row 4's title is
            // tapped.
            assertFalse("campaign-401-android" in topics(main))
            tap(list, 4, R.id.view_title)
            assertTrue("campaign-401-android" in topics(main))
            // The title tap started a NativeContentActivity, and open shows it.
            val feed = flow.open(media)
            assertTrue(feed is NativeContentActivity)
            host.waitUntil { "港の夜景スポット特集 今見たい5つの景色" in Host.texts(feed.window.decorView) }
        }
    }
}
