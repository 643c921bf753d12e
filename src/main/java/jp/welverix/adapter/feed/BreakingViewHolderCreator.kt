/*
 * Turns a CellItemType into a freshly inflated RecyclerView.ViewHolder for the breaking-news feed,
 * with one layout and holder class per handled type. The caller passes the item type and an
 * optional click listener. The listener goes only to holders built to take it, and any type not
 * matched falls back to a normal article cell.
 */
package jp.welverix.adapter.feed

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.index.ArticleViewHolder
import jp.welverix.cell.index.CellType
import jp.welverix.cell.index.MediationAdViewHolder
import jp.welverix.cell.index.PremiumAdViewHolder
import jp.welverix.cell.index.SectionCategoryHeaderViewHolder
import jp.welverix.cell.index.SectionCategoryViewHolder
import jp.welverix.cell.index.SectionHeaderViewHolder
import jp.welverix.cell.index.SectionViewHolder
import jp.welverix.cell.index.TweetViewHolder
import jp.welverix.cell.index.YoutubeViewHolder
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ads.PremiumAd

class BreakingViewHolderCreator(context: Context) : ViewHolderCreator<CellItemType>(context) {

    /**
     * Built once from the constructor's context and reused by every create call.
     */
    override val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Each branch inflates with a null parent, so the view is not attached here; RecyclerView
     * attaches it once the holder is returned. Wide and normal variants of the same holder class
     * differ only by the CellType argument and the layout they inflate.
     */
    override fun create(itemType: CellItemType, listener: ((CellViewType, Int) -> Unit)?): RecyclerView.ViewHolder {
        return when (itemType) {
            CellItemType.SECTION_HEADER -> {
                SectionHeaderViewHolder(inflater.inflate(R.layout.list_item_index_section, null))
            }
            CellItemType.SECTION_END -> {
                SectionViewHolder(inflater.inflate(R.layout.list_item_footer, null))
            }
            CellItemType.SECTION_FOOTER -> {
                SectionCategoryViewHolder(inflater.inflate(R.layout.list_item_section_category, null), listener)
            }
            CellItemType.SECTION_SUB_HEADER -> {
                SectionCategoryHeaderViewHolder(inflater.inflate(R.layout.list_item_category_section, null))
            }
            CellItemType.ARTICLE_WIDE -> {
                ArticleViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_article_wide, null), listener)
            }
            CellItemType.TWEET_WIDE -> {
                TweetViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_tweet_wide, null), listener)
            }
            CellItemType.YOUTUBE_WIDE -> {
                // YouTube cells reuse the tweet layouts, wide here and normal below, with
                // YoutubeViewHolder doing the binding instead of TweetViewHolder.
                YoutubeViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_tweet_wide, null), listener)
            }
            CellItemType.TWEET -> {
                TweetViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_index_twitter, null), listener)
            }
            CellItemType.YOUTUBE -> {
                YoutubeViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_index_twitter, null), listener)
            }
            CellItemType.AD -> {
                MediationAdViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_ad_frame, null))
            }
            CellItemType.AD_PREMIUM -> {
                // The holder takes the premium ad kind from the PremiumAdContent bound to it.
                PremiumAdViewHolder(inflater.inflate(R.layout.list_item_ad_premium, null))
            }
            else -> {
                // Any type not listed above, including plain articles, ends here. A new
                // CellItemType without its own branch therefore renders as a normal article rather
                // than failing.
                ArticleViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_index_article, null), listener)
            }
        }
    }
}
