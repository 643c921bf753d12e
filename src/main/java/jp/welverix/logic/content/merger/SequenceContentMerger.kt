/*
 * Prepares a sequence tab page: articles get their read flags, blank ads are inserted at the
 * configured positions, and an end section is appended only on the final page. No header or
 * premium item is added.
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
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.SequenceFeed
import jp.welverix.util.Configs

//シーケンスタブのコンテンツマージクラス
class SequenceContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager,
): ContentMerger<Content> {

    /**
     * feed must be a SequenceFeed and contents all FeedContent; the same SequenceFeed drives the
     * footer check.
     */
    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        return addFooterIfNeeded(
            mergeAdArticles(markAsRead(contents as List<FeedContent>), feed as SequenceFeed),
            feed
        )
    }

    // 既読のものマークをつける
    private fun markAsRead(feeds: List<FeedContent>): List<FeedContent> {
        // Fetched once per merge; each article's flag is overwritten with true or false.
        val markAsReadIds = alreadyReadManager.fetchMarkAsReadIds()
        return feeds
            .map { it.apply { markAsRead = markAsReadIds.contains(it.uid) } }
    }

    // 広告記事をNewsの中に混ぜる
    private fun mergeAdArticles(feeds: List<Content>, multiFeed: SequenceFeed): List<Content> {
        val contents = feeds
        for (i in Configs.ListOf.AdPositions.values) {
            this.insertAd(contents as ArrayList<CommonContent>, i)
        }
        return contents
    }

    // 最後のフッターセクションを加える
    private fun addFooterIfNeeded(contents: List<Content>, multiFeed: SequenceFeed): List<Content> {
        // The last page is MAX_PAGE_SIZE minus one because currentPage starts at 0; with
        // MAX_PAGE_SIZE 3, only page 2 gets the end section.
        return if (multiFeed.MAX_PAGE_SIZE.minus(1) == multiFeed.currentPage) {
            contents + listOf(EndSectionContent())
        } else {
            contents
        }
    }

    // 広告を挿入する
    private fun insertAd(contents: ArrayList<CommonContent>, position: Int) {
        // 挿入位置まで記事が足りない場合は何もしない
        if (contents.size <= position) {
            // A position equal to the size also returns here, so an ad is never added after the
            // last item.
            return
        }
        val ad = MediationAdsManager.getBlankAd(). apply {
            date = contents[position].date
        }
        contents.add(position, ad)
    }
}
