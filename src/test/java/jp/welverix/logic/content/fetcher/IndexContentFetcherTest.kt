package jp.welverix.logic.content.fetcher

import jp.welverix.Host
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.model.content.CampaignParentFeedContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.FeedContent
import jp.welverix.model.tabs.IndexFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IndexContentFetcherTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The headline feed for Tokyo: the first page holds 20 of its 28 articles, the next page the other 8. */
    @Test
    fun feedPageAndNextPage() {
        Host().use { host ->
            var tabs = emptyList<NewsTab>()
            NewsTabManager(app).get(listOf(TabType.PRESET)) { tabs = it }
            val feed = IndexFeed(tabs.first { it.id == 0 }, 1).apply { locationChange(13, "13104") }
            fun page(): List<CommonContent> {
                var result: List<CommonContent>? = null
                var error: Exception? = null
                IndexContentFetcher(app).fetch(feed, false, object : ContentFetcher.FetchComplete<CommonContent> {
                    override fun fail(e: Exception) { error = e }
                    override fun success(contents: List<CommonContent>) { result = contents }
                })
                host.waitUntil { result != null || error != null }
                assertNull(error)
                return result!!
            }
            // Page 1 adds the topic items and one campaign parent after its articles.
            val first = page()
            val articles = first.filter { it.javaClass == FeedContent::class.java }.map { it.uid }
            assertTrue(first.last() is CampaignParentFeedContent)
            feed.currentPage = 2
            val next = page().map { it.uid }
            assertEquals(listOf(20, 8, 28), listOf(articles.size, next.size, (articles + next).toSet().size))
        }
    }
}
