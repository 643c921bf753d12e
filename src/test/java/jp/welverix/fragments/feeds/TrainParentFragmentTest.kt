/*
 * Robolectric test for the train tab: with two lines stored, the subscribed lines come first and
 * the prefecture's other lines after them. The header opens the train-line settings; the stored
 * lines are then cleared and RESULT_OK is sent back, after which the list reloads with no
 * subscribed lines.
 */
package jp.welverix.fragments.feeds

import android.app.Activity
import android.view.View
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.model.content.PrefectureTrainContent
import jp.welverix.model.content.SubscribeTrainContent
import jp.welverix.model.content.section.HeaderSectionContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrainParentFragmentTest {
    /**
     * The status of the user's lines, then the prefecture's other lines; the header opens the
     * train-line settings, and on return without lines all of the prefecture's lines are listed.
     */
    @Test
    fun userLinesThenPrefectureLines() {
        Feeds.settings(13, "13104", listOf(11302, 11312))
        Host().use { host ->
            val activity = host.launch()
            val list = Feeds.tab(host, activity, R.id.navigation_train)
            // Feeds.uids with a class keeps only the items of that type, which splits the list
            // into its two sections.
            assertEquals(listOf("trn-11302", "trn-11312"), Feeds.uids(list, SubscribeTrainContent::class.java))
            assertEquals(listOf("trn-11303", "trn-28001", "trn-26001"), Feeds.uids(list, PrefectureTrainContent::class.java))
            val texts = Host.texts(list)
            // With two lines stored the hint reads one more line, so the limit is three lines.
            assertTrue(texts.toString(), texts.containsAll(listOf("JR山手線", "運転見合わせ", "JR中央線快速", "列車遅延", "あと1路線登録できます")))

            Feeds.cell(host, list) { it is HeaderSectionContent }.findViewById<View>(R.id.text_section_label)!!.performClick()
            val settings = Feeds.started(activity)
            assertEquals(R.id.pref_train, settings.getIntExtra("next_transition", 0))
            // The lines are cleared before the result is sent, so the reload sees no stored lines.
            Feeds.settings(13, "13104")
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
            // Waits until the reload has emptied the subscribed section.
            host.waitUntil { Feeds.uids(list, SubscribeTrainContent::class.java).isEmpty() }
            // All five lines, including the two that were subscribed, now come in the prefecture
            // section.
            assertEquals(listOf("trn-11302", "trn-11312", "trn-11303", "trn-28001", "trn-26001"),
                Feeds.uids(list, PrefectureTrainContent::class.java))
            // With no lines stored, three more can be added.
            assertTrue("あと3路線登録できます" in Host.texts(list))
        }
    }
}
