/*
 * Builds a timeline page for a multi-feed tab in five steps: read flags, blank ad slots, a
 * location section on the first page of the Area tab, a premium ad on the first page of the Area
 * tab or tab id 1004, and an end section on the last page. Both the location and premium steps
 * prepend, and premium runs later, so its item ends up above the location section.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import java.util.ArrayList

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.ads.PremiumAd
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.Configs

class TimelineContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager,
): ContentMerger<Content> {

    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        // On page 0 of the Area tab the result starts with the Area premium ad, then the location
        // section, then articles with ads; the casts require FeedContent items and a MultiFeed.
        return addFooterIfNeeded(
            addPremiumContentIfNeeded(
            addLocationSectionIfNeeded(
                mergeAdArticles(markAsRead(contents as List<FeedContent>), feed as MultiFeed),
                feed), feed
            )
        , feed)
    }

    // 既読のものマークをつける
    private fun markAsRead(feeds: List<FeedContent>): List<FeedContent> {
        val markAsReadIds = alreadyReadManager.fetchMarkAsReadIds()
        return feeds
            .map { it.apply { markAsRead = markAsReadIds.contains(it.uid) } }
    }

    // 広告記事をNewsの中に混ぜる
    private fun mergeAdArticles(feeds: List<Content>, multiFeed: MultiFeed): List<Content> {
        val contents = feeds
        for (i in Configs.ListOf.AdPositions.values) {
            this.insertAd(contents as ArrayList<CommonContent>, i)
        }
        return contents
    }

    // 最後のフッターセクションを加える
    private fun addFooterIfNeeded(contents: List<Content>, multiFeed: MultiFeed): List<Content> {
        // The end section goes only on page maxPageSize - 1, e.g. page 9 when maxPageSize is 10.
        return if (multiFeed.maxPageSize.minus(1) == multiFeed.currentPage) {
            contents + listOf(EndSectionContent())
        } else {
            contents
        }
    }

    // トップに地域▼セクションを入れる
    private fun addLocationSectionIfNeeded(contents: List<Content>, multiFeed: MultiFeed): List<Content> {
        // Only page 0 of the tab whose id equals Tab.Area.id gets the section; any other page or
        // tab falls through unchanged.
        return if (multiFeed.currentPage != 0 || multiFeed.newsTab.id != Tab.Area.id) {
            contents
        } else {
            listOf(LocationSectionContent()) + contents
        }
    }

    // 広告を挿入する
    private fun insertAd(contents: ArrayList<CommonContent>, position: Int) {
        // 挿入位置まで記事が足りない場合は何もしない
        if (contents.size <= position) {
            return
        }
        val ad = MediationAdsManager.getBlankAd(). apply {
            date = contents[position].date
        }
        contents.add(position, ad)
    }

    //新型コロナタブとスケジュールタブでは別でブランディングよ
    private fun addPremiumContentIfNeeded(contents: List<Content>, multiFeed: MultiFeed): List<Content> {
        // The Area check comes first, so on page 0 the Area tab gets the Area premium; otherwise
        // tab id 1004 on page 0 gets the Corona premium, and every other page or tab is left
        // unchanged.
        return if (multiFeed.currentPage != 0 || multiFeed.newsTab.id != Tab.Area.id) {
            if (multiFeed.currentPage != 0 || multiFeed.newsTab.id != 1004) {
                contents
            } else {
                listOf(PremiumAdContent(PremiumAd.Corona())) + contents
            }
        } else {
            listOf(PremiumAdContent(PremiumAd.Area())) + contents
        }
    }

}
