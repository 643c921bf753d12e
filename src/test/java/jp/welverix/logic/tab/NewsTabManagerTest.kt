/*
 * Runs the news tab list sync against the local Host server and checks both the list handed to the
 * sync callback and the list NewsTabManager keeps for later find calls. The local sync helper
 * starts one sync, waits on host.waitUntil until the callback has fired, and returns what it
 * received. The helper is called a second time after the server property points at an unreachable
 * address, so the same path covers a failed sync.
 */
package jp.welverix.logic.tab

import jp.welverix.Host
import jp.welverix.model.tabs.NewsTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewsTabManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The tab list sync stores the server's tabs (less 3 and 201); a failed sync keeps them. */
    @Test
    fun syncStoresServerTabsAndAFailedSyncKeepsThem() {
        Host().use { host ->
            fun sync(): List<NewsTab> {
                // Stays null until the callback runs, so waitUntil returns only after the sync has
                // reported, even when it reports an empty list.
                var synced: List<NewsTab>? = null
                NewsTabManager(app).sync { synced = it }
                host.waitUntil { synced != null }
                return synced!!
            }
            // find must return this exact order, while the callback's list is compared sorted, so
            // only its members are checked.
            val stored = listOf(0, 2, 101, 102, 103, 104, 105, 107, 108, 109, 301, 401, 207, 302, 303, 402)
            assertEquals(stored.sorted(), sync().map { it.id }.sorted())
            assertEquals(stored, NewsTabManager(app).find { true }.map { it.id })
            assertTrue(host.server.requests().any { "tabs" in it })

            // Later requests go to port 1 on loopback, where nothing is expected to answer. The
            // next sync then gets an empty list while the stored tabs stay as they were.
            System.setProperty("welverix.server", "http://127.0.0.1:1/")
            assertEquals(emptyList<NewsTab>(), sync())
            assertEquals(stored, NewsTabManager(app).find { true }.map { it.id })
        }
    }
}
