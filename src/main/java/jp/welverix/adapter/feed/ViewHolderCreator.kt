/*
 * Turns a feed item type into a RecyclerView view holder. create passes the type and an optional
 * callback to a private dispatcher. The dispatcher compares the type against CellItemType
 * constants in turn, inflates the matching layout through the shared inflater and wraps it in the
 * matching holder class. The inflater is built once from the constructor's context and reused for
 * every holder. Several types share one layout or one holder class and differ only in the other,
 * or in a flag passed to the holder, and a type with no branch ends in an exception rather than a
 * default holder.
 */
package jp.welverix.adapter.feed

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.index.ArticleViewHolder
import jp.welverix.cell.index.BannerArticleViewHolder
import jp.welverix.cell.index.BreakingViewHolder
import jp.welverix.cell.index.CampaignViewHolder
import jp.welverix.cell.index.CellType
import jp.welverix.cell.index.MediaContentViewHolder
import jp.welverix.cell.index.MediaFollowViewHolder
import jp.welverix.cell.index.MediationAdViewHolder
import jp.welverix.cell.index.PrefectureTrainViewHolder
import jp.welverix.cell.index.PremiumAdViewHolder
import jp.welverix.cell.index.RectangleAdViewHolder
import jp.welverix.cell.index.SectionBodyViewHolder
import jp.welverix.cell.index.SectionCategoryHeaderViewHolder
import jp.welverix.cell.index.SectionCategoryViewHolder
import jp.welverix.cell.index.SectionHeaderViewHolder
import jp.welverix.cell.index.SectionLargeTitleViewHolder
import jp.welverix.cell.index.SectionLifelineViewHolder
import jp.welverix.cell.index.SectionLocationViewHolder
import jp.welverix.cell.index.SectionTrainViewHolder
import jp.welverix.cell.index.SectionViewHolder
import jp.welverix.cell.index.SubscribeTrainViewHolder
import jp.welverix.cell.index.TrendViewHolder
import jp.welverix.cell.index.TweetViewHolder
import jp.welverix.cell.index.WarningViewHolder
import jp.welverix.cell.index.WeatherViewHolder
import jp.welverix.cell.index.YoutubeViewHolder
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ItemType

import kotlin.NoWhenBranchMatchedException

/**
 * The class declares no abstract members, so a subclass only has to supply the context. T is
 * contravariant, so a creator for ItemType can be used where a creator for a narrower item type is
 * expected.
 */
abstract class ViewHolderCreator<in T : ItemType>(context: Context) {

    /**
     * Resolved once from the constructor's context and reused for every inflation below. Because
     * it is open, a subclass may supply its own inflater, and every branch will then use it.
     */
    open val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The listener receives a CellViewType and an Int. Only some holders are built with it and the
     * other branches ignore it, so giving a type a callback means changing its branch here too.
     */
    private fun createViewHolder(
        type: T,
        listener: ((CellViewType, Int) -> Unit)? = null
    ): RecyclerView.ViewHolder {
        // This when has no subject, so branches are tested top to bottom with == and the first
        // CellItemType equal to type wins. Every view is inflated with a null root, so it is not
        // attached to a parent here.
        return when {

            // SECTION_END below also builds a SectionViewHolder, so the two types differ only in
            // the inflated layout.
            type == CellItemType.SECTION_BREAKING -> SectionViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_breaking_header,
                    null
                )
            )

            type == CellItemType.BREAKING -> BreakingViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_breaking,
                    null
                )
            )

            // This branch passes the listener through, unlike the breaking branches above.
            type == CellItemType.SECTION_LOCATION -> SectionLocationViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_location,
                    null
                ), listener
            )

            type == CellItemType.SECTION_HEADER -> SectionHeaderViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_section,
                    null
                ), listener
            )

            type == CellItemType.SECTION_SUB_HEADER -> SectionCategoryHeaderViewHolder(
                inflater.inflate(
                    R.layout.list_item_category_section,
                    null
                )
            )

            type == CellItemType.SECTION_END -> SectionViewHolder(
                inflater.inflate(
                    R.layout.list_item_footer,
                    null
                )
            )

            // Shares list_item_section_category with SECTION_TRAIN further down. The two differ in
            // holder class, and only this one gets the listener.
            type == CellItemType.SECTION_FOOTER -> SectionCategoryViewHolder(
                inflater.inflate(
                    R.layout.list_item_section_category,
                    null
                ), listener
            )

            type == CellItemType.WEATHER -> WeatherViewHolder(
                inflater.inflate(
                    R.layout.list_item_weather,
                    null
                )
            )

            type == CellItemType.SECTION_LIFELINE -> SectionLifelineViewHolder(
                inflater.inflate(
                    R.layout.list_item_section_lifeline,
                    null
                )
            )

            type == CellItemType.SECTION_BODY -> SectionBodyViewHolder(
                inflater.inflate(
                    R.layout.list_item_section_body,
                    null
                )
            )

            // Same holder and layout as SECTION_LARGE_TITLE_HEAD. The leading Boolean is the only
            // difference: false here and true there.
            type == CellItemType.SECTION_LARGE_TITLE -> SectionLargeTitleViewHolder(
                false,
                inflater.inflate(
                    R.layout.list_item_section_large_title,
                    null
                )
            )

            type == CellItemType.SECTION_LARGE_TITLE_HEAD -> SectionLargeTitleViewHolder(
                true,
                inflater.inflate(
                    R.layout.list_item_section_large_title,
                    null
                )
            )

            type == CellItemType.TRAIN_SUBSCRIBE -> SubscribeTrainViewHolder(
                inflater.inflate(
                    R.layout.list_item_subscribe_train,
                    null
                )
            )

            type == CellItemType.TRAIN_PREFECTURE -> PrefectureTrainViewHolder(
                inflater.inflate(
                    R.layout.list_item_prefecture_train,
                    null
                )
            )

            // Same layout as SECTION_FOOTER, but built with SectionTrainViewHolder and no
            // listener.
            type == CellItemType.SECTION_TRAIN -> SectionTrainViewHolder(
                inflater.inflate(
                    R.layout.list_item_section_category,
                    null
                )
            )

            type == CellItemType.MEDIA_HEADER -> MediaContentViewHolder(
                inflater.inflate(
                    R.layout.list_item_media_header,
                    null
                )
            )

            // MediaFollowViewHolder is the only media holder given the listener, while
            // MEDIA_HEADER above is built without it.
            type == CellItemType.MEDIA_FOLLOW -> MediaFollowViewHolder(
                inflater.inflate(
                    R.layout.list_item_media_follow,
                    null
                ), listener
            )

            type == CellItemType.CAMPAIGN -> CampaignViewHolder(
                inflater.inflate(
                    R.layout.list_item_campaign,
                    null
                )
            )

            type == CellItemType.BANNER -> BannerArticleViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_banner,
                    null
                )
            )

            // TREND reuses the article layout with CellType.NORMAL, as ARTICLE and NATIVE do, but
            // builds a TrendViewHolder and gets no listener.
            type == CellItemType.TREND -> TrendViewHolder(
                CellType.NORMAL,
                inflater.inflate(
                    R.layout.list_item_index_article,
                    null
                )
            )

            // The three warning levels share WarningViewHolder and differ only in the layout
            // inflated, from warning1 to warning3.
            type == CellItemType.WARNING_LV1 -> WarningViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_warning1,
                    null
                )
            )

            type == CellItemType.WARNING_LV2 -> WarningViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_warning2,
                    null
                )
            )

            type == CellItemType.WARNING_LV3 -> WarningViewHolder(
                inflater.inflate(
                    R.layout.list_item_index_warning3,
                    null
                )
            )

            // This is the only branch passing CellType.WIDE, and it pairs it with the wide article
            // layout.
            type == CellItemType.ARTICLE_WIDE -> ArticleViewHolder(
                CellType.WIDE,
                inflater.inflate(
                    R.layout.list_item_content_article_wide,
                    null
                ), listener
            )

            // TWEET and YOUTUBE inflate the same list_item_index_twitter layout and differ only in
            // holder class.
            type == CellItemType.TWEET -> TweetViewHolder(
                CellType.NORMAL,
                inflater.inflate(
                    R.layout.list_item_index_twitter,
                    null
                ), listener
            )

            type == CellItemType.YOUTUBE -> YoutubeViewHolder(
                CellType.NORMAL,
                inflater.inflate(
                    R.layout.list_item_index_twitter,
                    null
                ), listener
            )

            // Of the three ad branches only this one passes a CellType, and none of them receives
            // the listener.
            type == CellItemType.AD -> MediationAdViewHolder(
                CellType.NORMAL,
                inflater.inflate(
                    R.layout.list_item_ad_frame,
                    null
                )
            )

            type == CellItemType.AD_RECTANGLE -> RectangleAdViewHolder(
                inflater.inflate(
                    R.layout.list_item_rectangle_ad,
                    null
                )
            )

            type == CellItemType.AD_PREMIUM -> PremiumAdViewHolder(
                inflater.inflate(
                    R.layout.list_item_ad_premium,
                    null
                )
            )

            type == CellItemType.ARTICLE -> ArticleViewHolder(
                CellType.NORMAL,
                inflater.inflate(
                    R.layout.list_item_index_article,
                    null
                ), listener
            )

            // NATIVE builds exactly what ARTICLE builds: the same holder, CellType, layout and
            // listener.
            type == CellItemType.NATIVE -> ArticleViewHolder(
                CellType.NORMAL,
                inflater.inflate(
                    R.layout.list_item_index_article,
                    null
                ), listener
            )

            else -> throw NoWhenBranchMatchedException()
        }
    }


    /**
     * Public entry point that adds nothing to the private dispatcher. Because it is open, a
     * subclass could handle extra item types itself, since a type without a branch makes the
     * dispatcher throw NoWhenBranchMatchedException.
     */
    open fun create(
        itemType: T,
        listener: ((CellViewType, Int) -> Unit)? = null
    ): RecyclerView.ViewHolder {
        // For example, create(CellItemType.WARNING_LV2) returns a WarningViewHolder around
        // list_item_index_warning2. An ItemType equal to none of the listed constants throws
        // instead of returning.
        return createViewHolder(itemType, listener)
    }

}
