/*
 * Feeds JSON shaped like server answers through each feed's own Gson and its merger. It then turns
 * the merged list into one string of short tokens, so a single assertEquals checks both the order
 * and the kind of every row. Ad rows become ad or AD, common rows become their uid or class name,
 * and section rows become a prefix with their section value. The builders make article arrays with
 * uids a0, a1 and so on, and tab makes a preset NewsTab with a given id.
 */
package jp.welverix.logic.content.merger

import com.google.gson.Gson
import jp.welverix.logic.AlreadyReadManager
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.BodySectionContent
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.LargeTitleSectionContent
import jp.welverix.model.content.section.LifelineSituationSectionContent
import jp.welverix.model.content.section.TrainSectionContent
import jp.welverix.model.tabs.CategoryAreaFeed
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.IndexFeed
import jp.welverix.model.tabs.LifelineFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TrainFeed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The merged lists the feed screens show, from server answers read by each feed's own Gson. */
@RunWith(RobolectricTestRunner::class)
class ContentMergerTest {
    /**
     * Shared by every merger built in these tests.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val read = AlreadyReadManager(app)

    private fun item(uid: String) = """{"uid":"$uid","title":"t $uid","url":"https://news.example/$uid","contentsType":"Article"}"""
    private fun items(vararg uids: String) = uids.joinToString(",", "[", "]") { item(it) }
    private fun articles(count: Int) = items(*Array(count) { "a$it" })
    /**
     * Only id and type are set; the other NewsTab fields keep whatever Gson gives for absent keys.
     */
    private fun tab(id: Int) = Gson().fromJson("""{"id":$id,"type":"PRESET"}""", NewsTab::class.java)

    private fun merge(merger: ContentMerger<Content>, feed: Feed, json: String): String {
        // The feed's Gson picks each element's Content subtype, so the cast of the raw List is
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        val contents = feed.createGson().fromJson(json, List::class.java) as List<Content>
        // BlankAdContent is matched before AdContent, so a row that is both prints AD. An empty
        // uid falls back to the class name, and the head large title gets a star.
        return merger.merge(feed, contents).joinToString(" ") {
            when (it) {
                is BlankAdContent -> "AD"
                is AdContent -> "ad"
                is CommonContent -> it.uid.ifEmpty { it.javaClass.simpleName }
                is HeaderSectionContent -> "H:${it.headerSection}"
                is FooterSectionContent -> "F:${it.footerSection}"
                is LargeTitleSectionContent -> "T:${it.largeTitleSection}" + if (it.isHead) "*" else ""
                is TrainSectionContent -> "S:${it.trainSection}${it.subscribeCount}"
                is LifelineSituationSectionContent -> "S:${it.lifelineSituationSection}"
                is BodySectionContent -> "B:${it.bodySection}"
                else -> it.javaClass.simpleName
            }
        }
    }

    /** Ads: the index's first page after 5 and 19 articles, trends after 14 rows (a shorter page: after its last, with the campaign); category pages every 8th row from 5. */
    @Test
    fun adPositions() {
        // First page with 20 articles and two trend items: the page opens with an ad, location and
        // the TOP header. The AD comes after a4 (5 articles) and again after a18 (19 articles),
        // and the trend block sits between a10 and a11.
        val index = """{"data":{"feed":${articles(20)},"topicFeed":${items("t0", "t1")}}}"""
        assertEquals("ad LocationSectionContent H:TOP a0 a1 a2 a3 a4 AD a5 a6 a7 a8 a9 a10 H:TREND t0 t1 F:TREND_FOOTER " +
                "a11 a12 a13 a14 a15 a16 a17 a18 AD a19",
            merge(IndexContentMerger(app, read), IndexFeed(tab(0), 1), index))
        // With only 8 articles the page ends before the trend position. The campaign block follows
        // the last article a7, the trends follow the campaign, and the footer token here is TREND
        // rather than TREND_FOOTER.
        val short = """{"data":{"feed":${articles(8)},"topicFeed":${items("t0")},"campaign":[{"tabInfo":{"id":401,"type":"CAMPAIGN","shortName":"防災","theme":{"color":"#F4511E"},"backgroundImage":{"url":"https://img.example/bg.png"},"icon":{"url":"https://img.example/icon.png"}},"contents":${item("c0")}}]}}"""
        assertEquals("ad LocationSectionContent H:TOP a0 a1 a2 a3 a4 AD a5 a6 a7 CampaignParentFeedContent H:TREND t0 F:TREND",
            merge(IndexContentMerger(app, read), IndexFeed(tab(0), 1), short))
        // Category pages have no header rows. The AD comes after a4, a11 and a18, that is, first
        // after 5 articles and then after every 7 more.
        assertEquals("a0 a1 a2 a3 a4 AD a5 a6 a7 a8 a9 a10 a11 AD a12 a13 a14 a15 a16 a17 a18 AD a19",
            merge(TimelineContentMerger(app, read), CategoryAreaFeed(tab(101)), """{"data":{"feed":${articles(20)}}}"""))
    }

    /** Lifeline: the location and weather first, each kind of hazard under its title in a fixed order; none gives "no alert". */
    @Test
    fun lifelineOrderAndNoHazards() {
        // Only today's summary is given; its ISO date string is read by the lifeline feed's Gson.
        val weather = """{"today":{"summary":{"date":"2024-07-01T00:00:00.000Z","images":[],"description":"晴れ","precipitationProbability":"10","maxTemp":"30","minTemp":"22"}}}"""
        fun lifeline(weather: String, tsunami: String, volcano: String, evacuation: String) =
            """{"data":{"weather":$weather,"tsunami":$tsunami,"volcano":$volcano,"evacuation":$evacuation,"earthquake":[],"warning":[],"typhoon":[],"downpour":[],"flood":[],"landslide":[],"tornado":[]}}"""
        // Hazards come out as evacuation, volcano and tsunami, although the JSON lists them in
        // another order. Only the first title is marked as head, and hazards with empty arrays add
        // no rows.
        assertEquals("LocationSectionContent WeatherContent T:EVACUATION* e1 e2 T:VOLCANO v1 T:TSUNAMI ts1 B:JMA BannerFeedContent ad",
            merge(LifelineContentMerger(app, read), LifelineFeed(), lifeline(weather, items("ts1"), items("v1"), items("e1", "e2"))))
        // A null weather drops the weather row, and with every hazard list empty a single NO_ALERT
        // row stands in their place.
        assertEquals("LocationSectionContent WeatherContent S:NO_ALERT B:JMA BannerFeedContent ad",
            merge(LifelineContentMerger(app, read), LifelineFeed(), lifeline("null", "[]", "[]", "[]")))
    }

    /** Train: the user's lines (a free-slot row below 3), the ad, then the prefecture's lines or a "no delay" row. */
    @Test
    fun trainLinesOfTheUserAndOfThePrefecture() {
        // Each line becomes a row whose uid is trn- followed by its train code.
        fun train(code: Int) = """{"uid":"trn-$code","title":"line $code","status":"平常運転","trainCode":$code,"publishedAt":"2024-07-01T00:00:00.000Z"}"""
        fun status(user: List<Int>, prefecture: List<Int>) =
            """{"data":{"withTrainCodes":${user.joinToString(",", "[", "]") { train(it) }},"withPrefectures":${prefecture.joinToString(",", "[", "]") { train(it) }}}}"""
        // One subscribed line adds an UNSET row whose subscribeCount prints as 2 before the ad;
        // the prefecture's lines follow their own header.
        assertEquals("H:SUBSCRIBE_TRAIN trn-11302 S:UNSET2 ad H:PREFECTURE_TRAIN trn-11303 trn-28001",
            merge(TrainContentMerger(app, read), TrainFeed(), status(listOf(11302), listOf(11303, 28001))))
        // Three subscribed lines add no UNSET row, and an empty prefecture list gives one NO_DELAY
        // row whose count prints as 0.
        assertEquals("H:SUBSCRIBE_TRAIN trn-1 trn-2 trn-3 ad H:PREFECTURE_TRAIN S:NO_DELAY0",
            merge(TrainContentMerger(app, read), TrainFeed(), status(listOf(1, 2, 3), emptyList())))
    }
}
