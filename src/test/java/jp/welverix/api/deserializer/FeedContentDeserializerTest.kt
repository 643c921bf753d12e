/*
 * Runs one six-item JSON answer through the Gson that each of several Feed types builds, placed
 * under the key that feed reads, and checks which items survive. A second test gives some sections
 * null and checks that the rest are still read.
 */
package jp.welverix.api.deserializer

import com.google.gson.Gson
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.NativeType
import jp.welverix.model.tabs.BreakingFeed
import jp.welverix.model.tabs.CampaignFeed
import jp.welverix.model.tabs.CategoryAreaFeed
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.LifelineFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TrainFeed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedContentDeserializerTest {
    /**
     * Only "ok" and "native" are valid here: podcast has a type the reader rejects, untyped has no
     * type, untitled has a blank title and nourl an empty url.
     */
    private val answer = """[
        {"uid":"ok","title":"記事","url":"https://news.example/ok","contentsType":"Article"},
        {"uid":"podcast","title":"音声","url":"https://news.example/p","contentsType":"Podcast"},
        {"uid":"untyped","title":"型なし","url":"https://news.example/u"},
        {"uid":"untitled","title":" ","url":"https://news.example/t","contentsType":"Article"},
        {"uid":"nourl","title":"URLなし","url":"","contentsType":"Tweet"},
        {"uid":"native","title":"独自","url":"https://welverix.jp/n","contentsType":"Native","nativeType":"Hologram"}]"""

    /**
     * The answer is wrapped as data.<key> because CategoryAreaFeed and CampaignFeed read "feed"
     * and BreakingFeed reads "push", as the calls below use them.
     */
    @Suppress("UNCHECKED_CAST")
    private fun read(feed: Feed, key: String) =
        feed.createGson().fromJson("""{"data":{"$key":$answer}}""", List::class.java) as List<FeedContent>

    /** Items of an unknown or missing type, or with a blank title or url, are dropped; an unknown native type becomes Unknown. */
    @Test
    fun invalidItemsAreDropped() {
        // The two category feeds need a NewsTab, built here with id 101 and the PRESET type.
        val tab = Gson().fromJson("""{"id":101,"type":"PRESET"}""", NewsTab::class.java)
        for (contents in listOf(read(CategoryAreaFeed(tab), "feed"), read(BreakingFeed(), "push"), read(CampaignFeed(tab), "feed"))) {
            assertEquals(listOf("ok", "native"), contents.map { it.uid })
            // After the four drops the native item sits at index 1, and its "Hologram" type maps
            // to Unknown.
            assertEquals(NativeType.Unknown, contents[1].nativeType)
        }
    }

    /** A section the server answers with null (its resolver failed) reads as no items, and the other sections stand. */
    @Test
    fun nullSectionsReadAsEmpty() {
        val earthquake = """{"uid":"eq","title":"地震情報","url":"https://news.example/eq","contentsType":"Article"}"""
        // earthquake has one item and tsunami is null, so the result holds just "eq".
        val lifeline = LifelineFeed().createGson().fromJson("""{"data":{"earthquake":[$earthquake],"tsunami":null}}""", List::class.java)
        assertEquals(listOf("eq"), lifeline.map { (it as FeedContent).uid })
        // A null section next to an empty one gives an empty list, not an error.
        val trains = TrainFeed().createGson().fromJson("""{"data":{"withTrainCodes":null,"withPrefectures":[]}}""", List::class.java)
        assertEquals(emptyList<Any>(), trains)
    }
}
