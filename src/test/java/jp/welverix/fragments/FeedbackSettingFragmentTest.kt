/*
 * Checks the feedback screen end to end: the text is sent through the toolbar action, and the
 * server receives it together with a tab-separated line of device and user details. Afterwards a
 * thanks message shows and the screen closes after a delay. Blank input is refused with an error
 * on the field, nothing is sent and the screen stays open.
 */
package jp.welverix.fragments

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.ScreenFlow
import jp.welverix.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FeedbackSettingFragmentTest {
    private fun send(screen: Activity, text: String): EditText {
        val edit = screen.findViewById<EditText>(R.id.edit_feetback)!!
        edit.setText(text)
        // Sending goes through the toolbar menu action, as a tap on the send icon does.
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_feedback_send, 0)
        return edit
    }

    /** The text and the device and user details reach the server; thanks, and the screen closes. */
    @Test
    fun feedbackReachesServer() {
        Host().use { host ->
            val flow = ScreenFlow(host)
            val main = host.launch()
            val feedback = flow.header(flow.settings(main), R.id.pref_feedback)
            send(feedback, "アプリが便利です")
            host.waitUntil { host.server.feedbacks().isNotEmpty() }
            val sent = host.server.feedbacks().single()
            assertEquals("アプリが便利です", sent.get("text").asString)
            // Each part is key:value, split at the first colon so any later colons stay in the
            // value; for example "TO:sports,…" becomes "TO" to "sports,…".
            val details = sent.get("userAgent").asString.split("\t").associate { it.substringBefore(':') to it.substringAfter(':') }
            assertEquals("7.10.0", details["A"])
            // No area has been chosen in this run, and the area list is sent as "[-1]".
            assertEquals("[-1]", details["AREAS"])
            assertTrue("sports" in details.getValue("TO"))
            host.waitUntil { "ご意見ありがとうございました" in Host.texts(feedback.window.decorView) }
            // The close is delayed, so the main looper is moved on 4 s before checking
            // isFinishing.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            assertTrue(feedback.isFinishing)
        }
    }

    /** Blank text is refused on screen and nothing is sent (here through FeedbackActivity). */
    @Test
    fun blankTextRefused() {
        Host().use { host ->
            host.launch()
            val feedback = host.start(FeedbackActivity::class.java)
            // Spaces and a newline count as blank text.
            val edit = send(feedback, " \n ")
            host.settle(500)
            assertEquals("入力内容を確認してください", edit.error)
            assertTrue(host.server.feedbacks().isEmpty())
            assertFalse(feedback.isFinishing)
            // The same screen still accepts valid text afterwards, and exactly one feedback
            // arrives.
            send(feedback, "通知が早い")
            host.waitUntil { host.server.feedbacks().size == 1 }
        }
    }
}
