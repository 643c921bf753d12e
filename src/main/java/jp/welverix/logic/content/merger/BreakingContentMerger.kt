/*
 * Builds the display list for one page of the breaking-news feed. merge splits the incoming items
 * into pushed items and ordinary feed items and refreshes the read flag on both from
 * AlreadyReadManager. The pushed items get a header and footer, with a premium ad above them on
 * page 0. Blank ads are then inserted into the feed items at the configured positions, followed by
 * a subheader on page 0 or an end marker on the last page. The pushed block always comes before
 * the feed block.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.ads.PremiumAd
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.PushFeedContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.FooterSection
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.content.section.HeaderSection
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.SubHeaderSection
import jp.welverix.model.content.section.SubHeaderSectionContent
import jp.welverix.model.tabs.BreakingFeed
import jp.welverix.model.tabs.Feed
import jp.welverix.util.Configs
import jp.welverix.util.L

class BreakingContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager
) : ContentMerger<Content> {

    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        // Throws ClassCastException if given any Feed other than BreakingFeed.
        val targetFeed = feed as BreakingFeed

        val sentContents = ArrayList<PushFeedContent>()
        val feedContents = ArrayList<Content>()

        contents.forEach {
            when (it) {
                is PushFeedContent -> sentContents.add(it)
                else -> feedContents.add(it)
            }
        }

        // The header is wrapped on before the premium ad is prepended, so page 0 reads premium ad,
        // header, pushed items, footer.
        var mergeContents = addSectionHeaderIfNeeded(mergeContents = markAsRead(sentContents), feed = targetFeed)
        mergeContents = addPremiumContentIfNeeded(mergeContents = mergeContents, feed = targetFeed)
        @Suppress("UNCHECKED_CAST")
        val mergeFeedContents = markAsRead(feedContents as List<FeedContent>)
        val adContents = mergeAdArticles(contents = mergeFeedContents, feed = targetFeed)
        return mergeContents + addSectionIfNeeded(contents = adContents, feed = targetFeed)
    }

    private fun addPremiumContentIfNeeded(
        mergeContents: List<Content>,
        feed: BreakingFeed
    ): List<Content> {
        return if (needsAddPremiumAd(feed)) {
            val premiumContents = listOf(PremiumAdContent(PremiumAd.Breaking()))
            premiumContents + mergeContents
        } else {
            mergeContents
        }
    }

    private fun addSectionHeaderIfNeeded(
        mergeContents: List<FeedContent>,
        feed: BreakingFeed
    ): List<Content> {
        // With no pushed items the list is returned unchanged, so page 0 shows no empty header and
        // footer pair.
        return if (mergeContents.isNullOrEmpty()) {
            mergeContents
        } else if (needsAddSectionHeader(feed)) {
            val headerContent = HeaderSectionContent(HeaderSection.BREAKING)
            val footerContent = FooterSectionContent(FooterSection.BREAKING)
            listOf(headerContent) + mergeContents + footerContent
        } else {
            mergeContents
        }
    }


    private fun addSectionIfNeeded(contents: List<Content>, feed: BreakingFeed): List<Content> {
        // Page 0 gets only the subheader even when it is also the last page; the end marker is
        // added only when a later page is the last.
        return if (shouldAddSubheaderSection(feed)) {
            val subHeaderContent = SubHeaderSectionContent(SubHeaderSection.FLASH_NEWS)
            listOf(subHeaderContent) + contents
        } else if (shouldEndSection(feed)) {
            contents + EndSectionContent()
        } else {
            contents
        }
    }

    /**
     * Sets the flag on each passed object in place, overwriting any earlier value, and returns
     * them in a new ArrayList in the same order.
     */
    private fun markAsRead(contents: List<FeedContent>): List<FeedContent> {
        val markAsReadIds = alreadyReadManager.fetchMarkAsReadIds()
        val markAsReadContentList = ArrayList<FeedContent>(contents.size)
        contents.forEach { content ->
            content.markAsRead = markAsReadIds.contains(content.uid)
            markAsReadContentList.add(content)
        }
        return markAsReadContentList
    }

    private fun mergeAdArticles(contents: List<Content>, feed: BreakingFeed): List<Content> {
        @Suppress("UNCHECKED_CAST")
        val proceedContents = contents as ArrayList<CommonContent>
        // Each insert shifts the later items by one, so every configured position indexes the list
        // including the ads already placed.
        val adPositions = Configs.ListOf.AdPositions.values
        adPositions.forEach { position ->
            insertAd(proceedContents, position.toInt())
        }
        return proceedContents
    }

    private fun insertAd(
        originContents: ArrayList<CommonContent>,
        position: Int
    ) {
        // AdPositionの位置に挿入
        if (originContents.size <= position) {
            L.e(this.javaClass.simpleName, "記事がない or コンテンツサイズが足りない")
            return
        }

        // Once the size check passes, a blank ad is always inserted, and it copies the date of the
        // item it pushes down; a position equal to or past the size is skipped, so short pages get
        // fewer ads.
        val mediationAds = MediationAdsManager.getBlankAd()
        mediationAds.date = originContents[position].date
        originContents.add(position, mediationAds)
    }

    private fun needsAddSectionHeader(feed: BreakingFeed): Boolean {
        return feed.currentPage == 0
    }

    private fun shouldAddSubheaderSection(feed: BreakingFeed): Boolean {
        return feed.currentPage == 0
    }

    private fun shouldEndSection(feed: BreakingFeed): Boolean {
        // True only on the last page: with MAX_PAGE_SIZE 5 that is currentPage 4, given that the
        // first page is 0.
        return if ((feed.MAX_PAGE_SIZE - 1) == feed.currentPage) true else false
    }

    private fun needsAddPremiumAd(feed: BreakingFeed): Boolean {
        return feed.currentPage == 0
    }
}
