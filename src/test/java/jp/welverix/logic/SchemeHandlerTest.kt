package jp.welverix.logic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.BottomNavigationActivity
import jp.welverix.activity.LaunchActivity
import jp.welverix.activity.WebActivity
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SchemeHandlerTest {

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /**
     * The target url is encoded so its own query, such as ?b=1, stays inside the url parameter and
     * does not become extra parameters of the outer link.
     */
    private fun web(url: String) = link("welverix://web?url=" + Uri.encode(url))

    private fun loadedUrl(page: WebActivity) = shadowOf(page.findViewById<WebView>(R.id.web_common)).lastLoadedUrl

    /** A welverix://web link opens its page in WebActivity; back from it leads to the main screen. */
    @Test
    fun webLinkOpensPageThenMainScreen() {
        Host().use { host ->
            val launch = host.start(LaunchActivity::class.java, web("https://news.example/a?b=1"))
            val page = host.next(launch) as WebActivity
            assertEquals("https://news.example/a?b=1", loadedUrl(page))

            page.finish()
            // Hands the cancelled result of the page back to the launch screen; that result is
            // what makes the launch screen start the main screen and finish.
            shadowOf(launch).receiveResult(page.intent, Activity.RESULT_CANCELED, null)
            assertTrue(host.next(launch) is BottomNavigationActivity)
            assertTrue(launch.isFinishing)
        }
    }

    /** A Google Forms link with a query gets the install's UUID; one without a query, another host or a non-http url do not. */
    @Test
    fun formsLinkGetsUuidAndOtherLinksFallBack() {
        Host().use { host ->
            val form = "https://docs.google.com/forms/d/e/1FAIpQ/viewform?entry.1="
            val launch = host.start(LaunchActivity::class.java, web(form))
            // Read after the launch because the launch screen stores it; the loaded url must be
            // the form url with this UUID directly after entry.1=.
            val uuid = PreferenceUtils.loadString(launch, Const.StringKeys.AD_ID)
            assertTrue(uuid.isNotEmpty())
            assertEquals(form + uuid, loadedUrl(host.next(launch) as WebActivity))

            val plainForm = "https://docs.google.com/forms/d/e/1FAIpQ/viewform"
            // Without a query the forms url loads unchanged.
            assertEquals(plainForm, loadedUrl(host.next(host.start(LaunchActivity::class.java, web(plainForm))) as WebActivity))

            // A non-web host, a non-http url and a web link with no url parameter each go straight
            // to the main screen.
            for (other in listOf(link("welverix://article?url=https://news.example/a"), web("ftp://news.example/a"), link("welverix://web"))) {
                val started = shadowOf(host.start(LaunchActivity::class.java, other)).nextStartedActivity
                assertEquals(BottomNavigationActivity::class.java.name, started.component!!.className)
            }
        }
    }
}
