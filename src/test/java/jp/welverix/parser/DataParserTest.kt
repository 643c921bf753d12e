/*
 * Feeds DataParser a JSON array of body blocks and checks which view each parsed entry turns into.
 * It then inspects those views for text, spans, loaded URLs and sizes. Nine blocks go in and seven
 * views come out, because the blank quote and the empty object are dropped. Blocks that lack a
 * field they need make the constructor throw JSONException instead of being skipped.
 */
package jp.welverix.parser

import android.app.Activity
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import jp.welverix.Host
import jp.welverix.util.ScreenUtils
import org.json.JSONArray
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataParserTest {
    /** Each block type gives its view; an unknown type with text reads as a paragraph; the rest are dropped. */
    @Test
    fun blocksBecomeViewsAndUnknownBlocksAreParagraphsOrDropped() {
        Host().use {
            // A plain Activity that has been set up is enough as the Context for parsing and for
            // converting views.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val body = JSONArray("""[
                {"type":"text","tag":"h2","text":"見出し"},
                {"type":"text","tag":"p","text":"詳しくは<a href=\"https://welverix.jp/help\">ヘルプ</a>へ"},
                {"type":"image","url":"https://img.example/a.jpg"},
                {"type":"twitter","url":"https://twitter.com/a/status/1"},
                {"type":"web","url":"https://welverix.jp/embed/1","height":240,"isScrollable":false},
                {"type":"ad","format":"rectangle"},
                {"type":"quote","tag":"h3","text":"引用文"},
                {"type":"quote","tag":"h3","text":" "},
                {}]""")
            // datas holds one entry per kept block in input order, so the indexes used below line
            // up with the surviving blocks.
            val views = DataParser(activity, body, 0).datas.map { it.convertView(activity) }
            assertEquals(listOf(TextView::class.java, TextView::class.java, ImageView::class.java, WebView::class.java,
                    WebView::class.java, AdView::class.java, TextView::class.java), views.map { it.javaClass })

            // Collects spans of one type over a TextView's whole text; the cast fails if the text
            // is not Spanned.
            fun spans(view: Any?, type: Class<*>) = ((view as TextView).text as Spanned).let { it.getSpans(0, it.length, type) }
            assertEquals("見出し", (views[0] as TextView).text.trim().toString())
            // The h2 heading carries a bold StyleSpan. The h3 quote checked below carries no
            // StyleSpan at all.
            assertTrue(spans(views[0], StyleSpan::class.java).any { (it as StyleSpan).style == Typeface.BOLD })
            assertEquals("詳しくはヘルプへ", (views[1] as TextView).text.trim().toString())
            // The anchor tags are gone from the text, and the link survives as one ClickableSpan
            // with no URLSpan left.
            assertEquals(0 to 1, spans(views[1], URLSpan::class.java).size to spans(views[1], ClickableSpan::class.java).size)
            assertEquals("引用文", (views[6] as TextView).text.trim().toString())
            assertEquals(0, spans(views[6], StyleSpan::class.java).size)

            // The twitter block is loaded as HTML data that contains the tweet URL. The web block
            // loads its URL directly.
            assertTrue(shadowOf(views[3] as WebView).lastLoadDataWithBaseURL.data.contains("https://twitter.com/a/status/1"))
            assertEquals("https://welverix.jp/embed/1", shadowOf(views[4] as WebView).lastLoadedUrl)
            // The height of 240 is in dp and is converted through ScreenUtils.changeDip into the
            // view's pixel height.
            assertEquals(ScreenUtils.changeDip(activity, 240), views[4].layoutParams.height)

            // An image without url and an ad without format both make parsing throw.
            assertThrows(JSONException::class.java) { DataParser(activity, JSONArray("""[{"type":"image"}]""")) }
            assertThrows(JSONException::class.java) { DataParser(activity, JSONArray("""[{"type":"ad"}]""")) }
        }
    }
}
