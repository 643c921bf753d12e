/*
 * Builds the display list for a paged multi-feed tab by passing fetched content through a chain of
 * list-rewriting extensions. The content decides the path: breaking content only gets a breaking
 * header, and other feed articles get read flags, ads, page-one sections, campaign and trend
 * blocks and a page-one premium ad. Anything else only gets an end marker. Step order matters: ad
 * positions are counted on the raw article list before any section rows exist, and the premium ad
 * is prepended last so it sits above everything else.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.ads.PremiumAd
import jp.welverix.model.content.BreakingFeedContent
import jp.welverix.model.content.CampaignParentFeedContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.TrendFeedContent
import jp.welverix.model.content.section.BreakingSectionContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.FooterSection
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.content.section.HeaderSection
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

import java.util.Date

class IndexContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager
) : ContentMerger<Content> {
    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        // Throws ClassCastException for any feed that is not a MultiFeed.
        feed as MultiFeed

        L { "IndexContentMerger current page: ${feed.currentPage}, contents $contents" }
        return when {
            // Breaking content is checked first, so a list mixing breaking and ordinary articles
            // takes only this path.
            contents.any { it is BreakingFeedContent } -> {
                contents
                    .addBreakingSection()
            }

            contents.any { it is FeedContent } -> {
                (contents as List<FeedContent>)
                    .markAsRead()
                    .mergeAdArticles(feed.newsTab.id)
                    .addSectionIfNeeded(feed)
                    .addCampaignIfNeeded()
                    .addTrendIfNeeded()
                    .addPremiumContentIfNeeded(feed)
            }

            else -> {
                contents
                    .addFooterIfNeeded(feed)
            }
        }
    }

    /**
     * Sets the read flag on the existing objects through apply, so the returned list holds the
     * same instances.
     */
    private fun List<FeedContent>.markAsRead(): List<FeedContent> {
        val articleIds = alreadyReadManager.fetchMarkAsReadIds()

        return map { content ->
            content.apply {
                markAsRead = articleIds.contains(uid)
            }
        }
    }

    private fun List<Content>.addSectionIfNeeded(feed: MultiFeed) = when {
        // Only the first page gets the location and top header rows; later pages are appended
        // below them.
        feed.currentPage == 1 -> {
            listOf(
                LocationSectionContent(),
                HeaderSectionContent(HeaderSection.TOP)
            ) + this
        }

        else -> this
    }

    private fun List<Content>.addFooterIfNeeded(feed: MultiFeed) = when {
        // Page 0 gets no end marker; every other page value gets one appended.
        feed.currentPage == 0 -> {
            this
        }

        else -> {
            this + EndSectionContent()
        }
    }

    private fun List<Content>.addTrendIfNeeded(): List<Content> {
        if (none { it is TrendFeedContent }) {
            return this
        }

        val headerSection = HeaderSectionContent(HeaderSection.TREND)
        val (trendList, feedList) = partition {
            it is TrendFeedContent
        }
        return when {
            // When the attention preference is set, the trend block goes before all other rows,
            // including page-one section rows.
            PreferenceUtils.loadBoolean(context, Const.BooleanKeys.SHOULD_ATTENTION_TREND) -> {
                listOf(headerSection) + trendList +
                        FooterSectionContent(FooterSection.TREND) + feedList
            }

            else -> {
                // Trend items follow the first 14 articles, or all of them when there are fewer
                listOf(feedList.take(14), feedList.drop(14)).reduceRightIndexed { index, items, articles ->
                    when (index) {
                        0 -> {
                            val footerType = when {
                                // Uses the plain trend footer unless a campaign block is present
                                // among the remaining rows.
                                feedList.any { it is CampaignParentFeedContent } -> FooterSection.TREND
                                else -> FooterSection.TREND_FOOTER
                            }
                            items + headerSection + trendList +
                                    FooterSectionContent(footerType) + articles
                        }

                        else -> items + articles
                    }
                }
            }
        }
    }

    private fun List<Content>.addCampaignIfNeeded(): List<Content> {
        if (none { it is CampaignParentFeedContent }) {
            return this
        }

        val (campaignList, feedList) = partition {
            it is CampaignParentFeedContent
        }
        // Campaign items follow the first 14 articles, or all of them when there are fewer
        return listOf(feedList.take(14), feedList.drop(14))
            .reduceRightIndexed { index, items, articles ->
                items + when (index) {
                    0 -> campaignList + articles
                    else -> articles
                }
            }
    }

    private fun List<Content>.addPremiumContentIfNeeded(feed: MultiFeed): List<Content> {
        if (feed.currentPage != 1) {
            return this
        }

        // Applied after every other step, so on page 1 the headline ad comes before the location
        // section.
        return listOf(PremiumAdContent(PremiumAd.Headline())) + this
    }

    private fun List<Content>.addBreakingSection(): List<Content> {
        return listOf(BreakingSectionContent()) + this
    }

    private fun insertAd(list: ArrayList<Content>, position: Int) {
        // An ad can only be placed before an existing row; a position equal to the size is skipped
        // rather than appended.
        if (list.size <= position) {
            L { "Top news is not enough size to insert ad." }
            return
        }

        // The ad takes the date of the row it displaces, or the current time if that row has no
        // date.
        val date = when (val item = list[position]) {
            is CommonContent -> item.date
            else -> Date()
        }
        val blankAd = MediationAdsManager.getBlankAd()
        blankAd.date = date
        list.add(position, blankAd)
    }

    private fun List<Content>.mergeAdArticles(tabId: Int): List<Content> {
        return when (tabId) {
            Tab.Overall.id -> {
                // Both values are taken before any ad is inserted. If there is no trend content,
                // the start index is -1 and the count is 0, so every position is used as
                // configured.
                val adCountForTrend = count { it is TrendFeedContent }
                val trendStartIndex = indexOfFirst { it is TrendFeedContent }
                // Inserts in place, so every insertion shifts the rows after it for the positions
                // that follow.
                val list = this as ArrayList<Content>
                Configs.ListOf.IndexAdPositions.values.forEach {
                    // Positions past the first trend row are moved down by the number of trend
                    // rows. For example, with 2 trend rows starting at index 5, position 8 becomes
                    // 10 while position 3 stays 3.
                    if (it > trendStartIndex) {
                        insertAd(list, it + adCountForTrend)
                    } else {
                        insertAd(list, it)
                    }
                }
                list
            }

            else -> return this
        }
    }
}
