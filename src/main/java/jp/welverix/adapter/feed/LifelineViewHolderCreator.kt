/*
 * Turns a CellItemType into a freshly inflated RecyclerView view holder for the lifeline feed. The
 * caller supplies the item type and an optional callback, and create picks the matching layout and
 * holder class in one when expression. Only some holders receive the callback. The inflater is
 * built once from the constructor's context and reused on every call. Any item type not listed
 * falls back to a normal-sized article holder.
 */
package jp.welverix.adapter.feed

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.index.ArticleViewHolder
import jp.welverix.cell.index.CellType
import jp.welverix.cell.index.PrefectureTrainViewHolder
import jp.welverix.cell.index.RectangleAdViewHolder
import jp.welverix.cell.index.SectionBodyViewHolder
import jp.welverix.cell.index.SectionCategoryHeaderViewHolder
import jp.welverix.cell.index.SectionHeaderViewHolder
import jp.welverix.cell.index.SectionLifelineViewHolder
import jp.welverix.cell.index.SectionLocationViewHolder
import jp.welverix.cell.index.SectionTrainViewHolder
import jp.welverix.cell.index.SectionViewHolder
import jp.welverix.cell.index.SubscribeTrainViewHolder
import jp.welverix.cell.index.TweetViewHolder
import jp.welverix.cell.index.WeatherViewHolder
import jp.welverix.cell.index.YoutubeViewHolder
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType

/**
 * Typed on CellItemType, so only that enum's values reach create; the context goes to the
 * superclass and also builds the inflater.
 */
class LifelineViewHolderCreator(context: Context): ViewHolderCreator<CellItemType>(context) {

    override val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Each call inflates a new view with a null parent, so the root view's XML layout parameters
     * are not applied at inflation. The possibly null listener is forwarded unchanged only to the
     * location, section header, tweet, YouTube and article holders.
     */
    override fun create(itemType: CellItemType, listener: ((CellViewType, Int) -> Unit)?): RecyclerView.ViewHolder {
        return when (itemType) {
            CellItemType.SECTION_LOCATION -> SectionLocationViewHolder(
                inflater.inflate(R.layout.list_item_index_location, null),
                listener
            )
            CellItemType.WEATHER -> WeatherViewHolder(
                inflater.inflate(R.layout.list_item_weather, null)
            )
            CellItemType.SECTION_HEADER -> SectionHeaderViewHolder(
                inflater.inflate(R.layout.list_item_index_section, null),
                listener
            )
            CellItemType.SECTION_END -> SectionViewHolder(
                inflater.inflate(R.layout.list_item_footer, null)
            )
            CellItemType.SECTION_LIFELINE -> SectionLifelineViewHolder(
                inflater.inflate(R.layout.list_item_section_lifeline, null)
            )
            CellItemType.SECTION_BODY -> SectionBodyViewHolder(
                inflater.inflate(R.layout.list_item_section_body, null)
            )
            CellItemType.AD -> RectangleAdViewHolder(
                inflater.inflate(R.layout.list_item_rectangle_ad, null)
            )
            CellItemType.TRAIN_SUBSCRIBE -> SubscribeTrainViewHolder(
                inflater.inflate(R.layout.list_item_subscribe_train, null)
            )
            CellItemType.TRAIN_PREFECTURE -> PrefectureTrainViewHolder(
                inflater.inflate(R.layout.list_item_prefecture_train, null)
            )
            // SECTION_TRAIN inflates the section category layout rather than a train layout, while
            // SECTION_SUB_HEADER below uses the category section layout.
            CellItemType.SECTION_TRAIN -> SectionTrainViewHolder(
                inflater.inflate(R.layout.list_item_section_category, null)
            )
            CellItemType.SECTION_SUB_HEADER -> SectionCategoryHeaderViewHolder(
                inflater.inflate(R.layout.list_item_category_section, null)
            )
            // TWEET and YOUTUBE share the twitter index layout and CellType.NORMAL; only the
            // holder class that binds the view differs.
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
            // Both article branches build ArticleViewHolder, pairing WIDE with the wide content
            // article layout and NORMAL with the index article layout.
            CellItemType.ARTICLE_WIDE -> ArticleViewHolder(
                CellType.WIDE,
                inflater.inflate(R.layout.list_item_content_article_wide, null),
                listener
            )
            CellItemType.ARTICLE -> ArticleViewHolder(
                CellType.NORMAL,
                inflater.inflate(R.layout.list_item_index_article, null),
                listener
            )
            else -> ArticleViewHolder(
                CellType.NORMAL,
                inflater.inflate(R.layout.list_item_index_article, null),
                listener
            )
        }
    }

}
