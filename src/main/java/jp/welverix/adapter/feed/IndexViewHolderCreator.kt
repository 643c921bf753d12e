/*
 * Maps an ItemType to a newly inflated RecyclerView.ViewHolder for the index feed. Besides the
 * section, article, tweet, YouTube and ad cells, it covers breaking, location, media, campaign,
 * grid, warning and trend cells. Matching is by equality with CellItemType constants, so any other
 * ItemType value, or a CellItemType with no branch, falls through to the normal article cell. The
 * optional listener goes only to holders whose constructors accept it, so breaking, warning, grid
 * and trend cells are built without it.
 */
package jp.welverix.adapter.feed

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.index.ArticleViewHolder
import jp.welverix.cell.index.BreakingViewHolder
import jp.welverix.cell.index.CampaignViewHolder
import jp.welverix.cell.index.CellType
import jp.welverix.cell.index.GridViewHolder
import jp.welverix.cell.index.MediaContentViewHolder
import jp.welverix.cell.index.MediaFollowViewHolder
import jp.welverix.cell.index.MediationAdViewHolder
import jp.welverix.cell.index.PremiumAdViewHolder
import jp.welverix.cell.index.SectionCategoryHeaderViewHolder
import jp.welverix.cell.index.SectionCategoryViewHolder
import jp.welverix.cell.index.SectionHeaderViewHolder
import jp.welverix.cell.index.SectionLocationViewHolder
import jp.welverix.cell.index.SectionViewHolder
import jp.welverix.cell.index.TrendViewHolder
import jp.welverix.cell.index.TweetViewHolder
import jp.welverix.cell.index.WarningViewHolder
import jp.welverix.cell.index.YoutubeViewHolder
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ItemType
import jp.welverix.model.ads.PremiumAd

class IndexViewHolderCreator(context: Context) : ViewHolderCreator<ItemType>(context) {

    /**
     * Created once from the constructor's context and shared by every create call.
     */
    override val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Each branch inflates with a null parent and returns the holder unattached, for RecyclerView
     * to attach. Several holder classes are reused with different layouts or CellType values, so
     * the branch, not the holder class alone, decides how a cell looks.
     */
    override fun create(itemType: ItemType, listener: ((CellViewType, Int) -> Unit)?): RecyclerView.ViewHolder {
        return when (itemType) {
            CellItemType.SECTION_BREAKING -> {
                // The breaking header and SECTION_END below both use SectionViewHolder and differ
                // only in the layout they inflate.
                SectionViewHolder(inflater.inflate(R.layout.list_item_index_breaking_header, null))
            }
            CellItemType.BREAKING -> {
                BreakingViewHolder(inflater.inflate(R.layout.list_item_index_breaking, null))
            }
            CellItemType.SECTION_LOCATION -> {
                SectionLocationViewHolder(inflater.inflate(R.layout.list_item_index_location, null), listener)
            }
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
            CellItemType.MEDIA_HEADER -> {
                MediaContentViewHolder(inflater.inflate(R.layout.list_item_media_header, null))
            }
            CellItemType.MEDIA_FOLLOW -> {
                MediaFollowViewHolder(inflater.inflate(R.layout.list_item_media_follow, null), listener)
            }
            CellItemType.CAMPAIGN -> {
                CampaignViewHolder(inflater.inflate(R.layout.list_item_campaign, null))
            }
            CellItemType.GRID_2_ARTICLE -> {
                // GRID_2_ARTICLE and GRID_3_ARTICLE share the wide article layout; only the
                // CellType passed to GridViewHolder tells them apart.
                GridViewHolder(CellType.GRID_2, inflater.inflate(R.layout.list_item_content_article_wide, null))
            }
            CellItemType.GRID_3_ARTICLE -> {
                GridViewHolder(CellType.GRID_3, inflater.inflate(R.layout.list_item_content_article_wide, null))
            }
            CellItemType.WARNING_LV1 -> {
                // All three warning levels use WarningViewHolder, and the level is carried by the
                // layout alone, warning1 through warning3.
                WarningViewHolder(inflater.inflate(R.layout.list_item_index_warning1, null))
            }
            CellItemType.WARNING_LV2 -> {
                WarningViewHolder(inflater.inflate(R.layout.list_item_index_warning2, null))
            }
            CellItemType.WARNING_LV3 -> {
                WarningViewHolder(inflater.inflate(R.layout.list_item_index_warning3, null))
            }
            CellItemType.TREND_GRID_1 -> {
                // Trend cells also share the wide article layout: TREND_GRID_1 maps to
                // CellType.WIDE, while TREND_GRID_2 and TREND_GRID_3 map to GRID_2 and GRID_3.
                TrendViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_article_wide, null))
            }
            CellItemType.TREND_GRID_2 -> {
                TrendViewHolder(CellType.GRID_2, inflater.inflate(R.layout.list_item_content_article_wide, null))
            }
            CellItemType.TREND_GRID_3 -> {
                TrendViewHolder(CellType.GRID_3, inflater.inflate(R.layout.list_item_content_article_wide, null))
            }
            CellItemType.ARTICLE_WIDE -> {
                ArticleViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_article_wide, null), listener)
            }
            CellItemType.TWEET_WIDE -> {
                TweetViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_tweet_wide, null), listener)
            }
            CellItemType.YOUTUBE_WIDE -> {
                YoutubeViewHolder(CellType.WIDE, inflater.inflate(R.layout.list_item_content_tweet_wide, null), listener)
            }
            CellItemType.TWEET -> {
                TweetViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_index_twitter, null), listener)
            }
            CellItemType.YOUTUBE -> {
                // YouTube cells inflate the tweet layouts, the wide one above and the normal one
                // here.
                YoutubeViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_index_twitter, null), listener)
            }
            CellItemType.AD -> {
                // Mediation ad cells get CellType.NORMAL and no listener.
                MediationAdViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_ad_frame, null))
            }
            CellItemType.AD_PREMIUM -> {
                // The holder takes the premium ad kind from the PremiumAdContent bound to it.
                PremiumAdViewHolder(inflater.inflate(R.layout.list_item_ad_premium, null))
            }
            else -> {
                // Fallback for every unmatched type. Because the when has an else, adding an
                // ItemType without a branch still compiles and shows as a normal article.
                ArticleViewHolder(CellType.NORMAL, inflater.inflate(R.layout.list_item_index_article, null), listener)
            }
        }
    }
}
