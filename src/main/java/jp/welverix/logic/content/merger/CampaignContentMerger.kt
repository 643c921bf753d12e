/*
 * Prepares one page of a campaign feed for display by refreshing read flags and, on the first
 * page, putting a campaign header in front. merge casts the feed to MultiFeed and runs markAsRead
 * over every item. It then hands the new list to addMediaHeaderSectionIfNeeded, which decides on
 * the header from the page number and the tab's autoDisplay setting.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.section.CampaignHeaderSectionContent
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.MultiFeed

class CampaignContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager
) : ContentMerger<Content> {

    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        // Any Feed other than MultiFeed throws ClassCastException here.
        val targetFeed = feed as MultiFeed
        val mergeFeedContents = markAsRead(contents)
        return addMediaHeaderSectionIfNeeded(mergeFeedContents, targetFeed)
    }

    private fun markAsRead(contents: List<Content>): List<Content> {
        val markAsReadIds = alreadyReadManager.fetchMarkAsReadIds()
        val markAsReadContentList = ArrayList<Content>(contents.size)
        contents.forEach { content ->
            if (content is FeedContent) {
                content.markAsRead = markAsReadIds.contains(content.uid)
            }
            markAsReadContentList.add(content)
        }
        return markAsReadContentList
    }

    private fun addMediaHeaderSectionIfNeeded(
        mergeContents: List<Content>,
        feed: MultiFeed
    ): List<Content> {
        return if (needsDisplayWebPromotion(feed)) {
            val headerContent = CampaignHeaderSectionContent()

            listOf(headerContent) + mergeContents
        } else {
            mergeContents
        }
    }

    private fun needsDisplayWebPromotion(feed: MultiFeed): Boolean {
        // The header is added only on page 0, and only when the tab's autoDisplay is off.
        return feed.currentPage == 0 && !feed.newsTab.autoDisplay
    }
}
