/*
 * Turns one page of feed articles into the list shown for a multi-feed tab. merge runs fixed steps
 * in order: flag read articles, insert blank ad slots unless the tab type is CAMPAIGN or MEDIA,
 * prepend the media header and follow sections on the first page when the tab is not autoDisplay,
 * and append an end section on the last page. Ads go in before the header, so ad positions count
 * articles only.
 */
package jp.welverix.logic.content.merger

import android.content.Context

import java.util.ArrayList

import jp.welverix.logic.AlreadyReadManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.MediaFollowSectionContent
import jp.welverix.model.content.section.MediaHeaderSectionContent
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.TabType
import jp.welverix.util.Configs

class MediaContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager,
): ContentMerger<Content> {

    /**
     * The casts mean contents must hold only FeedContent and feed must be a MultiFeed.
     */
    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        return addFooterIfNeeded(
            addMediaHeaderSectionIfNeeded(
                mergeAdArticles(markAsRead(contents as List<FeedContent>), feed as MultiFeed),
                feed
            ), feed
        )
    }

    // 既読のものマークをつける
    private fun markAsRead(feeds: List<FeedContent>): List<FeedContent> {
        // IDs are fetched once per call, and each article's flag is overwritten with true or false
        // on the same object.
        val markAsReadIds = alreadyReadManager.fetchMarkAsReadIds()
        return feeds
            .map { it.apply { markAsRead = markAsReadIds.contains(it.uid) } }
    }

    // 広告記事をNewsの中に混ぜる
    private fun mergeAdArticles(feeds: List<Content>, multiFeed: MultiFeed): List<Content> {
        val contents = feeds
        if (multiFeed.newsTab.type != TabType.CAMPAIGN && multiFeed.newsTab.type != TabType.MEDIA) {
            for (i in Configs.ListOf.AdPositions.values) {
                // Inserts into the same list in place, so each insert shifts later items: with
                // positions taken as 3 then 8 on ten articles, the second ad lands before what was
                // originally article 7.
                this.insertAd(contents as ArrayList<CommonContent>, i)
            }
        }
        return contents
    }

    // 最後のフッターセクションを加える
    private fun addFooterIfNeeded(contents: List<Content>, multiFeed: MultiFeed): List<Content> {
        // currentPage is zero-based here: with maxPageSize 5 the end section is added only when
        // currentPage is 4.
        return if (multiFeed.maxPageSize.minus(1) == multiFeed.currentPage) {
            contents + listOf(EndSectionContent())
        } else {
            contents
        }
    }

    // 広告を挿入する
    private fun insertAd(contents: ArrayList<CommonContent>, position: Int) {
        // 挿入位置まで記事が足りない場合は何もしない
        if (contents.size <= position) {
            return
        }
        val ad = MediationAdsManager.getBlankAd().apply {
            date = contents[position].date
        }
        contents.add(position, ad)
    }

    // メディアヘッダーセクションを挿入する
    private fun addMediaHeaderSectionIfNeeded(contents: List<Content>, multiFeed: MultiFeed): List<Content> {
        return if (multiFeed.currentPage == 0 && !multiFeed.newsTab.autoDisplay) {
            listOf(MediaHeaderSectionContent(), MediaFollowSectionContent()) + contents
        } else {
            contents
        }
    }
}
