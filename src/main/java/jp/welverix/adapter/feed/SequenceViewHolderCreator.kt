/*
 * Builds view holders for the sequence feed from an ItemType, matching it against CellItemType
 * constants and inflating each holder's layout with a null parent. It covers wide tweet and
 * YouTube cells, a two-column grid cell, and mediation and premium ad holders. Anything unmatched
 * becomes a normal article holder, including ItemType values outside those constants.
 */
package jp.welverix.adapter.feed

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.index.ArticleViewHolder
import jp.welverix.cell.index.CellType
import jp.welverix.cell.index.GridViewHolder
import jp.welverix.cell.index.MediationAdViewHolder
import jp.welverix.cell.index.PremiumAdViewHolder
import jp.welverix.cell.index.SectionViewHolder
import jp.welverix.cell.index.TweetViewHolder
import jp.welverix.cell.index.YoutubeViewHolder
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ItemType
import jp.welverix.model.ads.PremiumAd

class SequenceViewHolderCreator(context: Context): ViewHolderCreator<ItemType>(context) {

    override val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The when compares itemType to each CellItemType constant by equality. The parameter type is
     * wider than the listed cases, so the else branch keeps the expression exhaustive.
     */
    override fun create(itemType: ItemType, listener: ((CellViewType, Int) -> Unit)?): RecyclerView.ViewHolder = when (itemType) {
        CellItemType.SECTION_END -> SectionViewHolder(
            inflater.inflate(R.layout.list_item_footer, null)
        )
        // The grid cell reuses the wide article layout with CellType.GRID_2 and gets no listener,
        // unlike the wide article holder below.
        CellItemType.GRID_2_ARTICLE -> GridViewHolder(
            CellType.GRID_2,
            inflater.inflate(R.layout.list_item_content_article_wide, null)
        )
        CellItemType.ARTICLE_WIDE -> ArticleViewHolder(
            CellType.WIDE,
            inflater.inflate(R.layout.list_item_content_article_wide, null),
            listener
        )
        // Wide tweet and wide YouTube cells share the tweet wide layout and differ only in holder
        // class.
        CellItemType.TWEET_WIDE -> TweetViewHolder(
            CellType.WIDE,
            inflater.inflate(R.layout.list_item_content_tweet_wide, null),
            listener
        )
        CellItemType.YOUTUBE_WIDE -> YoutubeViewHolder(
            CellType.WIDE,
            inflater.inflate(R.layout.list_item_content_tweet_wide, null),
            listener
        )
        CellItemType.TWEET -> TweetViewHolder(
            CellType.NORMAL,
            inflater.inflate(R.layout.list_item_index_twitter, null),
            listener
        )
        CellItemType.YOUTUBE -> YoutubeViewHolder(
            CellType.NORMAL,
            inflater.inflate(R.layout.list_item_index_twitter, null),
            listener
        )
        // Plain AD maps to a mediation holder on the ad frame layout, with CellType.NORMAL and no
        // listener.
        CellItemType.AD -> MediationAdViewHolder(
            CellType.NORMAL,
            inflater.inflate(R.layout.list_item_ad_frame, null)
        )
        // The holder takes the premium ad kind from the PremiumAdContent bound to it.
        CellItemType.AD_PREMIUM -> PremiumAdViewHolder(
            inflater.inflate(R.layout.list_item_ad_premium, null)
        )
        else -> ArticleViewHolder(
            CellType.NORMAL,
            inflater.inflate(R.layout.list_item_index_article, null),
            listener
        )
    }

}
