/*
 * Checks the breaking tab for area 13 and city 13104: push items come first, then the prefecture's
 * flash news, and the footer and follow-up links start the right screens. The second test gives
 * the local server a copy of its stub data with 70 extra flash articles and checks that the list
 * loads 3 pages and then stops requesting more. Settings and the data property are set before the
 * Host starts, so the launch reads them.
 */
package jp.welverix.fragments.feeds

import android.view.View
import com.google.gson.JsonParser
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.ModalNativeContentActivity
import jp.welverix.activity.NativeContentActivity
import jp.welverix.model.content.PushFeedContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.tabs.Tab
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class BreakingParentFragmentTest {
    /** The city's pushes of the last 6 hours, then the prefecture's flash news; footer and follow-up links. */
    @Test
    fun pushesFlashPushHistoryAndFollowUp() {
        // Stored before the Host starts so that the launch reads this area and city.
        Feeds.settings(13, "13104")
        Host().use { host ->
            val activity = host.launch()
            val list = Feeds.tab(host, activity, R.id.navigation_breaking)
            assertEquals(listOf("push-005", "push-001", "push-002"), Feeds.uids(list, PushFeedContent::class.java))
            // uids() keeps every CommonContent in list order, so dropping the three push uids
            // leaves the flash items.
            assertEquals(listOf("flash-001", "flash-002", "flash-004"), Feeds.uids(list).drop(3))

            // The footer opens the push history in the modal native screen, with the PushHistory
            // tab id as an extra.
            Feeds.cell(host, list) { it is FooterSectionContent }.findViewById<View>(R.id.parent_layout)!!.performClick()
            val history = Feeds.started(activity)
            assertEquals(ModalNativeContentActivity::class.java.name, history.component!!.className)
            assertEquals(Tab.PushHistory.id, history.getIntExtra(NativeContentActivity.ARG_TAB_ID, 0))

            // push-001's follow-up link opens a NativeContentActivity whose list holds only
            // push-005.
            Feeds.cell(host, list, Feeds.uid("push-001")).findViewById<View>(R.id.text_follow_up)!!.performClick()
            val followUp = host.next(activity)!!
            assertTrue(followUp is NativeContentActivity)
            assertEquals(listOf("push-005"), Feeds.uids(followUp.findViewById(R.id.list)!!))
        }
    }

    /** The breaking list stops after 3 pages even when the server has more flash news. */
    @Test
    fun flashNewsStopsAfterThreePages() {
        // The stub data is copied to a temporary directory so the added articles never touch the
        // shared files.
        val data = Files.createTempDirectory("breaking").toFile()
        File("stubs/server/data").listFiles()!!.forEach { it.copyTo(File(data, it.name)) }
        val articles = JsonParser.parseString(File(data, "articles.json").readText()).asJsonArray
        repeat(70) {
            // Each added item is 60 to 129 minutes old and tagged with tab 4 and prefecture 0.
            articles.add(JsonParser.parseString("""{"uid":"fl-$it","title":"新着 $it","createdAt":"-${it + 60}m","publisher":"p","advertiser":"","url":"https://news.example/fl-$it","isNative":false,"contentsType":"Article","images":[],"prefectures":[0],"tabs":[4]}"""))
        }
        File(data, "articles.json").writeText(articles.toString())
        // Points the local server at the copy; the finally block clears the property and deletes
        // the directory so later tests get the stubs again.
        System.setProperty(LocalServer.DATA_PROPERTY, data.path)
        Feeds.settings(13, "13104")
        try {
            Host().use { host ->
                val activity = host.launch()
                val list = Feeds.tab(host, activity, R.id.navigation_breaking)
                repeat(3) { Feeds.scrollToEnd(host, list) }
                // Requests are recorded after three pages; a fourth scroll to the end must add
                // none.
                val requests = host.server.requests()
                Feeds.scrollToEnd(host, list)
                assertEquals(requests, host.server.requests())
                // Each page is one request whose text ends with " flash".
                assertEquals(3, requests.count { it.endsWith(" flash") })
                // 3 pages of 20 flash items (flash-* and fl-*), of the 74 the server has.
                assertEquals(60, Feeds.uids(list).count { it.startsWith("fl") })
                // The list ends with an EndSectionContent once paging has stopped.
                assertTrue(Feeds.items(list).last() is EndSectionContent)
            }
        } finally {
            System.clearProperty(LocalServer.DATA_PROPERTY)
            data.deleteRecursively()
        }
    }
}
