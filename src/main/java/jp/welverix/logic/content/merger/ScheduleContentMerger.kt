/*
 * Builds the displayed list for a schedule feed page by marking read articles, inserting blank ad
 * slots at the configured positions, putting a schedule premium ad at the top of the first page,
 * and appending an end section. The end section is added on every page, not only the last.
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
import jp.welverix.model.tabs.Feed
import jp.welverix.model.tabs.ScheduleFeed
import jp.welverix.util.Configs

//スケジュールのコンテンツマージクラス
class ScheduleContentMerger(
    private val context: Context,
    private val alreadyReadManager: AlreadyReadManager,
): ContentMerger<Content> {

    /**
     * contents must be all FeedContent and feed a ScheduleFeed; the premium item is prepended
     * after ads are placed, so it does not shift ad positions.
     */
    override fun merge(feed: Feed, contents: List<Content>): List<Content> {
        return addFooter(
            addPremiumContentIfNeeded(
                mergeAdArticles(markAsRead(contents as List<FeedContent>)),
                feed as ScheduleFeed
            )
        )
    }

    //既読
    private fun markAsRead(feeds: List<FeedContent>): List<FeedContent> {
        val markAsReadIds = alreadyReadManager.fetchMarkAsReadIds()
        return feeds
            .map { it.apply { markAsRead = markAsReadIds.contains(it.uid) } }
    }

    //広告記事をNewsの中に混ぜる
    private fun mergeAdArticles(feeds: List<Content>): List<Content> {
        val contents = feeds
         for (i in Configs.ListOf.AdPositions.values) {
             this.insertAd(contents as ArrayList<CommonContent>, i)
         }
        return contents
    }

    //プレミア
    private fun addPremiumContentIfNeeded(contents: List<Content>, feed: ScheduleFeed): List<Content> {
        // Any page other than 0 is returned as is; on page 0 the premium ad becomes index 0, ahead
        // of the first article.
        return if (feed.currentPage != 0) {
            contents
        } else {
            listOf(PremiumAdContent(PremiumAd.Schedule())) + contents
        }
    }

    // 最後のフッターセクションを加える
    private fun addFooter(contents: List<Content>): List<Content> {
        return contents + listOf(EndSectionContent())
    }

    private fun insertAd(contents: ArrayList<CommonContent>, position: Int) {
        // 挿入位置まで記事が足りない場合は何もしない
        if (contents.size <= position) {
            return
        }
        // The ad copies the date of the item it is placed in front of, and that item moves one
        // index down.
        val ad = MediationAdsManager.getBlankAd(). apply {
            date = contents[position].date
        }
        contents.add(position, ad)
    }
}
