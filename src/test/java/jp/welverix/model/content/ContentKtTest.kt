/*
 * Tests two decisions made from the content a tapped push carries: which bottom navigation tab the
 * main screen opens on, and which topic is suggested afterwards. The content helper builds a Push
 * and passes it through AppContentConverter, as the notification path does. Each call varies only
 * the topics, the native flag, the tabs or the URL, so each assertion isolates one input against
 * the defaults of tab 3 and an article URL.
 */
package jp.welverix.model.content

import jp.welverix.logic.content.AppContentConverter
import jp.welverix.model.push.NotificationType
import jp.welverix.model.push.Push
import jp.welverix.model.tabs.BottomNavigationType
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentKtTest {
    /** The content a tapped push carries, made as the notification makes it. */
    private fun content(vararg topics: String, native: Boolean = false, tabs: List<Int> = listOf(3), url: String = "https://welverix.jp/articles/x") =
        AppContentConverter().create(Push(id = "x", type = if (native) "Native" else "Article", topics = ArrayList(topics.toList()),
            tabs = ArrayList(tabs), url = url, isNative = native, nativeType = "Owned"))

    /** The main screen's tab after a push: corona, lifeline (disaster, or local news of the lifeline tab), train, else breaking; schedule → headline. */
    @Test
    fun tabAfterPush() {
        // Under Latest the tab depends on the content. The last two asserts show that Schedule and
        // None give HEADLINE even for topics that pick LIFELINE or TRAIN under Latest.
        val latest = NotificationType.Latest
        // The corona URL outranks the topic: local alone gives BREAKING.
        assertEquals(BottomNavigationType.CORONA, content("local", url = Const.CORONA_LAUNCH_URL).whatShowBottomNavigation(latest))
        // Native content in tab 204 counts as lifeline for local news. The same content with the
        // default tab 3 falls back to BREAKING.
        assertEquals(BottomNavigationType.LIFELINE, content("local", native = true, tabs = listOf(204)).whatShowBottomNavigation(latest))
        assertEquals(BottomNavigationType.BREAKING, content("local", native = true).whatShowBottomNavigation(latest))
        assertEquals(BottomNavigationType.LIFELINE, content("general", "evacuation").whatShowBottomNavigation(latest))
        // A disaster topic outranks train-status even when it is listed second. local plus
        // train-status gives BREAKING, so TRAIN appears here only when train-status stands alone.
        assertEquals(BottomNavigationType.LIFELINE, content("train-status", "earthquake-l").whatShowBottomNavigation(latest))
        assertEquals(BottomNavigationType.BREAKING, content("local", "train-status").whatShowBottomNavigation(latest))
        assertEquals(BottomNavigationType.TRAIN, content("train-status").whatShowBottomNavigation(latest))
        assertEquals(BottomNavigationType.BREAKING, content("sports").whatShowBottomNavigation(latest))
        assertEquals(BottomNavigationType.HEADLINE, content("earthquake-l").whatShowBottomNavigation(NotificationType.Schedule))
        assertEquals(BottomNavigationType.HEADLINE, content("train-status").whatShowBottomNavigation(NotificationType.None))
    }

    /** The topic suggested after a push: the first one other than "trend"; a digest topic matches the hour its slot is set to. */
    @Test
    fun suggestedTopicAfterPush() {
        val context = RuntimeEnvironment.getApplication()
        // trend is skipped, and the first remaining topic, sports, is the suggestion. world, which
        // follows it, is ignored.
        assertEquals(FCMTopic.Sports, content("trend", "sports", "world").suggestedTopic(context))
        assertNull(content("trend").suggestedTopic(context))
        // A blank topic matches nothing, so nothing is suggested.
        assertNull(content(" ").suggestedTopic(context))
        // Digest slots are matched by the hour they are set to. With the morning slot at 8,
        // schedule-8 maps to Morning and schedule-7 gives no suggestion.
        PreferenceUtils.saveInt(context, Const.IntegerKeys.MORNING_HOUR, 8)
        assertEquals(ScheduleTopic.Morning, content("schedule-8").suggestedTopic(context))
        assertNull(content("schedule-7").suggestedTopic(context))
    }
}
