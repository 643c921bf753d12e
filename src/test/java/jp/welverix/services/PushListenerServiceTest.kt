package jp.welverix.services

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.webkit.WebView
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.ArticleWebActivity
import jp.welverix.activity.LaunchActivity
import jp.welverix.activity.ModalNativeContentActivity
import jp.welverix.model.LaunchDialog
import jp.welverix.util.Const
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PushListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val posted get() = notificationManager.allNotifications

    /** A 1×1 PNG: the local server keeps no images, so the payload carries its picture inline. */
    private val picture = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    /** The device sets its clock automatically, as Android does by default. */
    @Before
    fun automaticTime() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
    }

    /**
     * Delivers a data message as FCM does (on a background thread): the item as JSON under
     * "payload", the notification text under "message".
     */
    private fun deliver(uid: String, title: String, topics: List<String>, message: String, minutesLate: Double = 0.0,
                        type: String = "Article", url: Any = "https://news.example/articles/$uid", image: String = "") {
        val sentAt = Date(System.currentTimeMillis() - (minutesLate * 60000).toLong())
        val payload = JSONObject().put("uid", uid).put("title", title).put("contentsType", type).put("url", url)
            .put("mobileURL", "https://m.news.example/articles/$uid").put("topics", JSONArray(topics)).put("tabs", JSONArray(listOf(3)))
            .put("priority", 15).put("imageURL", image).put("isNative", false).put("publisher", "お天気ナビ")
            .put("createdAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(sentAt))
        deliver(Bundle().apply { putString("payload", payload.toString()); putString("message", message) })
    }

    private fun deliver(data: Bundle) {
        val service = Robolectric.buildService(PushListenerService::class.java).create().get()
        var failure: Throwable? = null
        thread { runCatching { service.onMessageReceived(RemoteMessage(data)) }.onFailure { failure = it } }.join()
        failure?.let { throw it }
    }

    /** Taps the notification: its content intent reaches the receiver, which starts LaunchActivity. */
    private fun tap(host: Host, notification: Notification): Activity {
        notification.contentIntent.send()
        host.settle(100)
        return host.start(LaunchActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    /** Starts the screen LaunchActivity opened for a result, then hands the result back when it closes. */
    private fun openAndReturn(host: Host, launch: Activity): Pair<Activity, Activity> {
        val started = shadowOf(launch).nextStartedActivityForResult
        val opened = host.start(Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java), started.intent)
        shadowOf(launch).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        return opened to host.next(launch)!!
    }

    private fun selectedTab(main: Activity) = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId

    private fun logSubmits() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(LogSubmitWorker::class.java.simpleName).get()

    /**
     * A breaking push is shown with its title, text and picture; the tap opens the article,
     * then the lifeline tab, where (within three days of install) its topic is suggested.
     */
    @Test
    fun breakingPushShowsNotificationAndTapOpensArticleThenItsTab() {
        Host().use { host ->
            host.launch()
            val before = logSubmits().map { it.id }
            deliver("push-004", "【速報】関東地方で震度3の地震 津波の心配なし", listOf("earthquake-3"), "津波の心配はありません", image = picture)

            val notification = posted.single()
            assertEquals("【速報】関東地方で震度3の地震 津波の心配なし", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("津波の心配はありません", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(Notification.BigPictureStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
            assertEquals(Const.NOTIFICATION_BREAKING_CHANNEL, notification.channelId)
            assertTrue(logSubmits().any { it.id !in before })
            host.waitUntil { host.server.kinesisRecords().any { "\"receive\"" in it.toString() && "津波の心配はありません" in it.toString() } }

            val (article, main) = openAndReturn(host, tap(host, notification))
            assertTrue(article is ArticleWebActivity)
            assertEquals("https://m.news.example/articles/push-004", shadowOf(article.findViewById<WebView>(R.id.web_article)).lastLoadedUrl)
            assertEquals(R.id.navigation_lifeline, selectedTab(main))
            assertEquals(LaunchDialog.NotificationSuggest, main.intent.getSerializableExtra("dialog"))
        }
    }

    /** A schedule push is an inbox of its lines; the tap opens that hour's schedule feed, then the headline tab. */
    @Test
    fun schedulePushTapOpensItsScheduleFeed() {
        Host().use { host ->
            host.launch()
            deliver("sch-007", "朝のニュース", listOf("schedule-7"), "朝のニュースまとめ\n新紙幣の流通状況")

            val notification = notificationManager.getNotification(30)
            assertEquals(Const.NOTIFICATION_SCHEDULE_CHANNEL, notification.channelId)
            assertEquals(listOf("朝のニュースまとめ", "新紙幣の流通状況"),
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })

            val (feed, main) = openAndReturn(host, tap(host, notification))
            assertTrue(feed is ModalNativeContentActivity)
            host.waitUntil { "WelveRix編集部" in Host.texts(feed.window.decorView) }
            assertFalse("今日の話題：新紙幣の流通状況" in Host.texts(feed.window.decorView))
            assertEquals(R.id.navigation_headline, selectedTab(main))
        }
    }

    /** A push repeated, or sent 15 minutes or more before it arrives, posts no notification. */
    @Test
    fun repeatedOrLatePushPostsNothing() {
        Host().use { host ->
            host.launch()
            deliver("push-001", "【速報】補正予算が成立", listOf("general"), "補正予算が成立しました")
            deliver("push-001", "【速報】補正予算が成立", listOf("general"), "補正予算が成立しました")
            deliver("push-005", "【続報】補正予算の成立を受け首相が会見", listOf("general"), "首相が会見", minutesLate = 15.5)
            assertEquals(listOf("【速報】補正予算が成立"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
        }
    }

    /**
     * The validator: under 15 minutes late passes; with the clock set by hand lateness is not
     * checked; an unknown content type, a missing url, or a missing or unreadable payload is refused; and a
     * repeat is judged against the last push shown, not the last one refused.
     */
    @Test
    fun validatorRules() {
        Host().use { _ ->
            fun shown(uid: String) = posted.any { it.extras.getString(Notification.EXTRA_TITLE) == uid }
            deliver("a", "a", listOf("general"), "a", minutesLate = 14.5)
            assertTrue(shown("a"))

            deliver("b", "b", listOf("general"), "b", type = "Video")
            deliver("c", "c", listOf("general"), "c", url = JSONObject.NULL)
            deliver(Bundle().apply { putString("payload", "{\"uid\":\"d\",\"title\":\"d\",\"createdAt\":\"昨日\"}"); putString("message", "d") })
            deliver(Bundle().apply { putString("message", "f") })
            deliver(Bundle().apply { putString("payload", "{broken"); putString("message", "g") })
            assertEquals(1, posted.size)

            deliver("a", "a", listOf("general"), "a")
            deliver("b", "b", listOf("general"), "b")
            assertTrue(shown("b"))
            assertEquals(2, posted.size)

            Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 0)
            deliver("e", "e", listOf("general"), "e", minutesLate = 60.0)
            assertTrue(shown("e"))
        }
    }
}
