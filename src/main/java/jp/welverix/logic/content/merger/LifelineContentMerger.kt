/*
 * Builds the fixed layout of the lifeline tab from fetched content. The chain of merge steps
 * produces this order: a location row, then weather, then other content, then warnings grouped by
 * kind under large titles (or a no-alert row), then an agency body section, then a fixed column
 * banner, then a rectangle ad. Each step partitions or appends, so later steps move rows that
 * earlier steps placed.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import jp.welverix.R
import jp.welverix.logic.AlreadyReadManager
import jp.welverix.model.content.BannerFeedContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.DownpourFeedContent
import jp.welverix.model.content.EarthquakeFeedContent
import jp.welverix.model.content.EvacuationFeedContent
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.FloodFeedContent
import jp.welverix.model.content.LandslideFeedContent
import jp.welverix.model.content.RectangleAdContent
import jp.welverix.model.content.TornadoFeedContent
import jp.welverix.model.content.TsunamiFeedContent
import jp.welverix.model.content.TyphoonFeedContent
import jp.welverix.model.content.VolcanoFeedContent
import jp.welverix.model.content.WarningFeedContent
import jp.welverix.model.content.WeatherContent
import jp.welverix.model.content.WeatherFeedContent
import jp.welverix.model.content.section.BodySection
import jp.welverix.model.content.section.BodySectionContent
import jp.welverix.model.content.section.LargeTitleSection
import jp.welverix.model.content.section.LargeTitleSectionContent
import jp.welverix.model.content.section.LifelineSituationSection
import jp.welverix.model.content.section.LifelineSituationSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.tabs.Feed

class LifelineContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager
) : ContentMerger<Content> {
    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        return contents
            .markAsRead()
            .addWarningSections()
            .addLocationSection()
            .addColumnSection()
            .addAdSection()
    }

    private fun List<Content>.markAsRead(): List<Content> {
        return run {
            val articleIds = alreadyReadManager.fetchMarkAsReadIds()
            map {
                // Only feed items carry a read flag; other content passes through unchanged. The
                // flag is set on the existing object.
                if (it is FeedContent) {
                    it.apply {
                        markAsRead = articleIds.contains(uid)
                    }
                } else {
                    it
                }
            }
        }
    }

    private fun List<Content>.addWarningSections(): List<Content> {
        // Warnings are moved behind all other content, keeping their relative order.
        val (alertList, feedList) = partition {
            it is WarningFeedContent
        }

        if (alertList.isEmpty()) {
            // Without warnings, a no-alert status row replaces the warning blocks, and the body
            // section still closes the list.
            return feedList + LifelineSituationSectionContent(LifelineSituationSection.NO_ALERT) +
                    BodySectionContent(BodySection.JMA)
        }

        // groupBy keeps groups in the order each warning class first appears, so the earliest kind
        // in the input becomes the first block.
        return feedList + alertList.groupBy {
            it::class
        }.entries.mapIndexed { index, entry ->
            val isFirstInKind = index == 0
            listOf(
                LargeTitleSectionContent(
                    when (entry.value.first() as WarningFeedContent) {
                        is EvacuationFeedContent -> LargeTitleSection.EVACUATION
                        is EarthquakeFeedContent -> LargeTitleSection.EARTHQUAKE
                        is WeatherFeedContent -> LargeTitleSection.WEATHER_WARNING
                        is TyphoonFeedContent -> LargeTitleSection.TYPHOON
                        is DownpourFeedContent -> LargeTitleSection.DOWNPOUR
                        is FloodFeedContent -> LargeTitleSection.FLOOD
                        is LandslideFeedContent -> LargeTitleSection.LANDSLIDE
                        is TornadoFeedContent -> LargeTitleSection.TORNADO
                        is VolcanoFeedContent -> LargeTitleSection.VOLCANO
                        is TsunamiFeedContent -> LargeTitleSection.TSUNAMI
                    },
                    isFirstInKind
                )
            ) + entry.value
        }.flatten() + BodySectionContent(BodySection.JMA)
    }

    private fun List<Content>.addLocationSection(): List<Content> {
        val (weather, feedList) = partition {
            it is WeatherContent
        }

        return when {
            weather.isEmpty() -> {
                // Runs after the warning step, so weather is pulled ahead of everything. A dummy
                // weather item keeps the slot filled when the feed has none.
                listOf(LocationSectionContent()) + WeatherContent.createDummy() + feedList
            }

            else -> {
                listOf(LocationSectionContent()) + weather + feedList
            }
        }
    }

    private fun List<Content>.addColumnSection() =
        this + BannerFeedContent().apply {
            title = "新型コロナ時空間3Dマップコラム"
            publisher = "Example Press"
            url = "https://news.example/coronavirus-map-project/"
            type = ContentType.Article
            bannerDrawable = R.drawable.disaster
        }

    private fun List<Content>.addAdSection() =
        this + RectangleAdContent("ca-app-pub-0000000000000000/0000000000")
}
