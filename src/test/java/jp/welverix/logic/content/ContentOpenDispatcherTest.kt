/*
 * Checks how tapped content items are opened. The first test runs the app against Host's fake
 * server. It waits for the feed, taps a headline of each kind and checks the screen that opens,
 * what that screen loads and which requests it made, then checks that every tapped id was marked
 * read. The second test calls ContentOpenDispatcher directly on a bare activity and checks the
 * intent it starts for each content type. It does this first with no Custom Tabs browser, then
 * with one that Taps installs, and it also checks the error toast when nothing can open the item.
 */
package jp.welverix.logic.content

import android.content.ComponentName
import android.content.Intent
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.ArticleWebActivity
import jp.welverix.activity.BottomNavigationActivity
import jp.welverix.activity.ImageTransparentActivity
import jp.welverix.activity.NativeContentActivity
import jp.welverix.activity.TweetWebActivity
import jp.welverix.fragments.content.CampaignNativeAppContentFragment
import jp.welverix.fragments.content.MediaNativeAppContentFragment
import jp.welverix.fragments.content.OwnedNativeAppContentFragment
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.AlreadyReadManager
import jp.welverix.logic.content.Taps.tap
import jp.welverix.model.content.Placement
import jp.welverix.model.content.Web
import jp.welverix.model.content.WebAppContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ContentOpenDispatcherTest {
    /**
     * Texts are trimmed so that checks compare only the shown words, not any surrounding spaces.
     */
    private fun texts(activity: android.app.Activity) = Host.texts(activity.window.decorView).map { it.trim() }

    /** From the start, each kind of headline item opens its own screen with the server's article. */
    @Test
    fun eachKindOfItemOpensItsScreen() {
        Host().use { host ->
            val main = host.launch() as BottomNavigationActivity
            // The feed arrives from the fake server asynchronously, so nothing is tapped until a
            // known headline is on screen.
            host.waitUntil { "新宿区 来月から粗大ごみの受付をオンライン化" in texts(main) }

            // Taps finds views by text prefix, so the start of a title is enough; the article
            // screen then shows the full title and loads the article's mobile url.
            tap(host, main, "新駅の開業日が決定")
            val web = host.next(main) as ArticleWebActivity
            assertTrue("新駅の開業日が決定 沿線の再開発も本格化" in texts(web))
            assertEquals("https://m.news.example/articles/idx-001", shadowOf(web.findViewById<WebView>(R.id.web_article)).lastLoadedUrl)

            tap(host, main, "【解説】防災アプリの新機能")
            val owned = host.next(main) as NativeContentActivity
            host.waitUntil { "【続報】防災アプリの登録者 100万人を突破" in texts(owned) }
            assertTrue(owned.supportFragmentManager.fragments.any { it is OwnedNativeAppContentFragment })
            assertTrue(texts(owned).containsAll(listOf("3つの新機能", "地図上の避難所をタップすると、現在の混雑の目安が表示されます。", "関連記事")))
            // The native article screen fetches its body and its related feed as two separate
            // GraphQL requests, and both must appear in the server's log.
            assertTrue(host.server.requests().containsAll(listOf("GET /v1/graphql contentDetail", "GET /v1/graphql relativeFeed")))
            val body = owned.findViewById<ViewGroup>(R.id.parent_layout)!!
            // single() fails the test unless exactly one ImageView sits directly under the body
            // layout; tapping it opens the zoom screen with that image's url.
            tap(host, (0 until body.childCount).map { body.getChildAt(it) }.filterIsInstance<ImageView>().single())
            val zoom = host.next(owned) as ImageTransparentActivity
            assertEquals("https://img.example/articles/own-001-1.jpg", zoom.intent.getStringExtra(ImageTransparentActivity.ARG_URL))

            tap(host, main, "気象台「今夜は")
            val tweet = host.next(main) as TweetWebActivity
            // A tweet is not loaded by url: its page is passed as HTML data through
            // loadDataWithBaseURL, so the check looks for the status link inside that data.
            val page = shadowOf(tweet.findViewById<WebView>(R.id.web_article)).lastLoadDataWithBaseURL.data
            assertTrue(page.contains("href=\"https://twitter.com/welverix_news/status/1000000000000000001\""))

            tap(host, main, "【動画】新作映画")
            // A video leaves the app as an ACTION_VIEW intent for the watch url, read from the
            // main screen's started activities.
            val video = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, video.action)
            assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaaa", video.dataString)

            // The tab pager is told apart from other pagers on the screen by having more than two
            // pages.
            val pager = Taps.views(main.window.decorView, ViewPager::class.java).first { it.adapter!!.count > 2 }
            for ((tab, title, body, fragment) in listOf(
                    listOf("みなと新聞", "港の夜景スポット特集", "ライトアップされた倉庫街から観覧車まで、記者が歩いて選んだ5か所を紹介します。", MediaNativeAppContentFragment::class.java),
                    listOf("防災", "防災グッズ 備えのチェックリスト", "飲料水は1人1日3リットルが目安です。", CampaignNativeAppContentFragment::class.java))) {
                // Selects the page whose title matches the tab name, then settles so that its list
                // is laid out before the tap.
                pager.currentItem = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == tab }
                host.settle()
                tap(host, main, title as String)
                val native = host.next(main) as NativeContentActivity
                host.waitUntil { body in texts(native) }
                assertTrue(native.supportFragmentManager.fragments.any { (fragment as Class<*>).isInstance(it) })
            }
            // The id of every item opened above is recorded as read, whichever screen opened it.
            assertTrue(AlreadyReadManager(main).fetchMarkAsReadIds().containsAll(listOf("idx-001", "own-001", "twt-001", "ytb-001", "med-001", "cmp-001")))
        }
    }

    /** Articles go to a Custom Tab when a browser offers one, else in-app; tweets and videos keep their own screens. */
    @Test
    fun dispatcherChoosesByTypeAndFallsBackWithoutCustomTabs() {
        Host().use { host ->
            val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            fun content(type: Web.ContentType, url: String) = WebAppContent("u-1", "見出し", Date(), listOf(), Placement.フィード, type, url, "")
            fun open(type: Web.ContentType, url: String): Intent? {
                ContentOpenDispatcher(activity).open(content(type, url), 0)
                return shadowOf(activity).nextStartedActivity
            }
            val article = "https://www.corp-site.example/a?id=1"
            // With no Custom Tabs browser present, an article opens in-app in ArticleWebActivity.
            assertEquals(ArticleWebActivity::class.java.name, open(Web.ContentType.Article, article)!!.component!!.className)
            assertEquals(TweetWebActivity::class.java.name, open(Web.ContentType.Tweet, "https://twitter.com/a/status/1")!!.component!!.className)
            val video = open(Web.ContentType.Youtube, "https://www.youtube.com/watch?v=bbb")!!
            // With no YouTube activity installed, the video intent carries the url but no package.
            assertEquals("https://www.youtube.com/watch?v=bbb" to null, video.dataString to video.`package`)

            // Once a browser offers Custom Tabs and a YouTube activity exists, articles go to that
            // browser's package with &ref=nd_app appended, and videos target the YouTube package.
            Taps.installCustomTabsBrowser()
            shadowOf(RuntimeEnvironment.getApplication().packageManager).addActivityIfNotPresent(ComponentName("com.google.android.youtube", "com.google.android.youtube.Player"))
            try {
                val tab = open(Web.ContentType.Article, article)!!
                assertEquals("com.android.chrome", tab.`package`)
                assertEquals("$article&ref=nd_app", tab.dataString)
                // Tweets stay in TweetWebActivity even when a Custom Tabs browser is present.
                assertEquals(TweetWebActivity::class.java.name, open(Web.ContentType.Tweet, "https://twitter.com/a/status/1")!!.component!!.className)
                assertEquals("com.google.android.youtube", open(Web.ContentType.Youtube, "https://www.youtube.com/watch?v=bbb")!!.`package`)

                // Opened from the application context instead of an activity, the article is not
                // shown and the error toast appears.
                ContentOpenDispatcher(RuntimeEnvironment.getApplication()).open(content(Web.ContentType.Article, article), 0)
                assertEquals(activity.getString(R.string.article_open_error), ShadowToast.getTextOfLatestToast())
            } finally {
                // Cleared in finally because CustomTabsHelper keeps the chosen browser; otherwise
                // it would carry into later checks even after a failed assertion.
                CustomTabsHelper.packageNameToUse = null
            }
            ShadowToast.reset()
            // With activity checks on, starting an intent that resolves to nothing throws; an
            // Unknown type starts nothing and shows the same error toast.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
            assertNull(open(Web.ContentType.Unknown, article))
            assertEquals(activity.getString(R.string.article_open_error), ShadowToast.getTextOfLatestToast())
        }
    }
}
