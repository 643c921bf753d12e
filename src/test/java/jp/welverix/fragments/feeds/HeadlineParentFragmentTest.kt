/*
 * Robolectric tests for the headline tab of the launched app: its feed order, tab switching,
 * paging to the feed's limit, pull to refresh, the looped tab pager, the actions behind each cell,
 * and the questionnaire after repeated reads. The Headline helper launches the app and waits for
 * the index feed, then gives tests the pager, its adapter and the tab strip. Tests that need
 * stored settings call Feeds.settings before creating the Host, so the settings are stored before
 * the app launches. Feeds helpers read uids and items from the current page's list, find cells by
 * uid or predicate, and return the intent the activity last started.
 */
package jp.welverix.fragments.feeds

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.ArticleWebActivity
import jp.welverix.activity.ModalNativeContentActivity
import jp.welverix.activity.NativeContentActivity
import jp.welverix.activity.SettingsActivity
import jp.welverix.activity.WebActivity
import jp.welverix.adapter.FragmentArrayPagerAdapter
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.section.BreakingSectionContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.tabs.Tab
import jp.welverix.views.QuestionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HeadlineParentFragmentTest {
    /**
     * Creating a Headline launches the app and blocks until the index feed holds idx-001, so the
     * list is loaded before any test reads it.
     */
    private class Headline(val host: Host) {
        val activity = host.launch()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        val pages = pager.adapter as FragmentArrayPagerAdapter
        /**
         * The TabLayout's first child is the strip of tab views; tests index it with the pager's
         * currentItem, so a tab's position matches its page's position.
         */
        val tabs = activity.findViewById<TabLayout>(R.id.tablayout)!!.getChildAt(0) as ViewGroup
        /**
         * Looks up the fragment each time from the current pager item, so after a tab change it
         * returns the new page rather than a cached one.
         */
        fun page() = pages.getFragment(pager.currentItem)!!
        fun list(): RecyclerView = page().requireView().findViewById(R.id.list)!!

        init {
            host.waitUntil { "idx-001" in Feeds.uids(list()) }
        }
    }

    /** The index tab from the icon launch, a tap on the next tab, pages to the last one, pull to refresh, a swipe. */
    @Test
    fun tabsPagesAndPullToRefresh() {
        Feeds.settings(13, "13104", listOf(11302))
        Host().use { host ->
            val headline = Headline(host)
            assertTrue(Feeds.items(headline.list()).first() is BreakingSectionContent)
            // Breaking news, then the warnings for the user's train line and city (not Osaka's).
            assertEquals(listOf("brk-002", "wtr-11302", "weq-001", "idx-001"), Feeds.uids(headline.list()).take(4))

            // Taps the tab to the right of the current one, which the next assertion expects to be
            // the Area tab.
            headline.tabs.getChildAt(headline.pager.currentItem + 1).performClick()
            host.waitUntil { Feeds.uids(headline.list()).isNotEmpty() }
            assertEquals(Tab.Area.id, headline.page().feed.newsTab.id)
            assertEquals(listOf("area-001", "area-002", "idx-019"), Feeds.uids(headline.list()))

            // Goes back to the index tab and settles so its list is shown before paging starts.
            headline.tabs.getChildAt(headline.pager.currentItem - 1).performClick()
            host.settle(500)
            // Each scroll to the end loads one more page, so starting from page 1, four scrolls
            // reach page 5.
            repeat(4) { Feeds.scrollToEnd(host, headline.list()) }
            // Pages follow until the index feed's limit of 5; the last articles and the end cell are in.
            assertEquals(5, headline.page().feed.currentPage)
            assertTrue("idx-022" in Feeds.uids(headline.list()))
            assertTrue(Feeds.items(headline.list()).last() is EndSectionContent)
            // The request count is taken at the limit; one more scroll to the end must send no
            // request.
            val requests = host.server.requests().size
            Feeds.scrollToEnd(host, headline.list())
            assertEquals(requests, host.server.requests().size)

            // Calls the page's refresh handler directly, as a pull to refresh would.
            headline.page().onRefresh()
            host.waitUntil { "idx-001" in Feeds.uids(headline.list()) && headline.page().feed.currentPage == 2 }
            // Only requests sent after the refresh are checked, and one of them must end in "
            // headline".
            assertTrue(host.server.requests().drop(requests).any { it.endsWith(" headline") })
            // After the refresh the articles from the later pages are gone.
            assertTrue("idx-022" !in Feeds.uids(headline.list()))

            // A swipe right from the first tab shows the last one, back in the middle copy of the looped tabs.
            headline.pager.run { beginFakeDrag(); fakeDragBy(width * 0.6f); endFakeDrag() }
            // Runs 60 frames of 16 ms, about 960 ms, and calls computeScroll on each so the
            // pager's scroll animation reaches its end.
            repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); headline.pager.computeScroll() }
            host.settle(300)
            assertEquals(401, headline.page().feed.newsTab.id)
            // 21 is the last tab's position in the middle copy of the looped tabs.
            assertEquals(21, headline.pager.currentItem)
        }
    }

    /** The index cells: an article opens, a long press shares, location, trend footer, tab long press, ad cells. */
    @Test
    fun cellsOpenTheirScreens() {
        Feeds.settings(13, "13104")
        Host().use { host ->
            val headline = Headline(host)
            val activity = headline.activity
            fun list() = headline.list()

            // A tap on an article opens it in ArticleWebActivity.
            Feeds.cell(host, list(), Feeds.uid("idx-001")).performClick()
            assertEquals(ArticleWebActivity::class.java.name, Feeds.started(activity).component!!.className)
            Feeds.cell(host, list(), Feeds.uid("idx-002")).performLongClick()
            // A long press starts a chooser; the wrapped share intent is read from EXTRA_INTENT,
            // and its text starts with the article's headline.
            val share = Feeds.started(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("来年度予算案の概算要求"))

            // The location cell's change link opens the settings at the area page.
            Feeds.cell(host, list()) { it is LocationSectionContent }.findViewById<View>(R.id.text_location_change)!!.performClick()
            assertEquals(R.id.pref_area, Feeds.started(activity).getIntExtra("next_transition", 0))
            Feeds.cell(host, list()) { it is FooterSectionContent }.findViewById<View>(R.id.parent_layout)!!.performClick()
            val schedule = Feeds.started(activity)
            assertEquals(ModalNativeContentActivity::class.java.name, schedule.component!!.className)
            assertEquals(Tab.Schedule.id, schedule.getIntExtra(NativeContentActivity.ARG_TAB_ID, 0))
            // A long press on the tab two to the right of the current one opens the settings at
            // the category page.
            headline.tabs.getChildAt(headline.pager.currentItem + 2).performLongClick()
            val tabSettings = Feeds.started(activity)
            assertEquals(SettingsActivity::class.java.name, tabSettings.component!!.className)
            assertEquals(R.id.pref_category, tabSettings.getIntExtra("next_transition", 0))

            // Each ad cell shows an in-house ad from the server.
            val items = Feeds.items(list())
            // Finds ad items by their position in the adapter and checks the cell shown at each of
            // those positions.
            items.indices.filter { items[it] is BlankAdContent }.forEach {
                val texts = Host.texts(Feeds.cellAt(host, list(), it))
                assertTrue(texts.toString(), "広告" in texts && texts.any { text -> text in setOf("防災セットを見直そう", "秋の旅行プラン特集") })
            }
        }
    }

    /**
     * Articles opened from the headline tab and closed count reads (from the missing key's
     * -1); at a count of 20 the questionnaire shows, and its button opens the question page.
     */
    @Test
    fun questionnaireAfterTwentyReads() {
        // No settings are stored, so the read count starts from a missing key.
        Host().use { host ->
            val headline = Headline(host)
            val activity = headline.activity
            // Only questionnaire dialogs that are still showing count.
            fun questions() = ShadowDialog.getShownDialogs().filterIsInstance<QuestionDialog>().filter { it.isShowing }
            // The empty check runs before every tap, so nothing may show after 20 taps; the 21st
            // tap takes the count from -1 to 20, and the questionnaire shows after it.
            repeat(21) {
                assertTrue(questions().isEmpty())
                Feeds.cell(host, headline.list(), Feeds.uid("idx-001")).performClick()
                // Sends RESULT_CANCELED back for the started article, which the fragment handles
                // as the article being closed.
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            }
            // single() fails unless exactly one questionnaire is showing.
            questions().single().findViewById<View>(R.id.button_question_positive)!!.performClick()
            val page = Feeds.started(activity)
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            assertEquals(activity.getString(R.string.url_question), page.dataString)
            // Tapping the button also dismisses the questionnaire.
            assertFalse(questions().any())
        }
    }
}
