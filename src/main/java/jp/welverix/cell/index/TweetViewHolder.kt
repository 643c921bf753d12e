/*
 * Binds a tweet-style FeedContent into an image cell. The publisher goes into the heading, the
 * user handle gets a leading "@" and an icon on its right, and a location label appears only when
 * the item's areas contain the current area code. Impressions are logged for NORMAL binds. On the
 * area tab setData returns before the area lookup, so the label stays hidden there.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.model.CellViewType
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.views.ClickableInterface

/**
 * cellType defaults to NORMAL, and the nullable click listener is passed straight to the base
 * class.
 */
class TweetViewHolder(cellType: CellType = CellType.NORMAL, val view: View, clickListener: ((CellViewType, Int) -> Unit)?) : ImageAdjustCellViewHolder(cellType, view, clickListener), IndexViewHolder<Content>, ClickableInterface{

    /**
     * 配信社の名前用 TextView
     */
    val textHeading: TextView = view.findViewById(R.id.text_heading)!!
    val textUser : TextView = view.findViewById(R.id.text_publisher)!!
    val textLocationInfo: TextView = view.findViewById(R.id.text_location_info)!!

    /**
     * Only non-NORMAL cell types apply the image rule, and they do it once at creation using the
     * view's own context.
     */
    init {
        if (cellType != CellType.NORMAL) {
            adjustImageRule(view.context)
        }
    }

    /**
     * The user label takes the publisher color and the heading takes the heading color, while no
     * time color is set here.
     */
    override fun changeComponentColors(context: Context, content: Content, position: Int, indexCellColors: IndexCellColors) {
        textTitle.setTextColor(context.getColor((indexCellColors.title)))
        textUser.setTextColor(context.getColor(indexCellColors.publisher))
        textHeading.setTextColor(context.getColor(indexCellColors.heading))
        textSeparate.setTextColor(context.getColor(indexCellColors.separate))
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val feedContent = content as FeedContent
        setCommonData(context, content, feedContent.thumbnailUrl, t)
        textHeading.text = feedContent.publisher
        // For example, a tweetUser of "abc" is shown as "@abc".
        textUser.text = StringBuilder().append('@').append(feedContent.tweetUser).toString()
        // The icon is set as the right-hand drawable, and the zeros leave the left, top and bottom
        // with no drawable.
        textUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_common_tw, 0)

        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", feedContent.title)
                    .setProperty("follow_up", feedContent.followUpContents.isNotEmpty())
                    .setProperty("tab", t.id)
                    .setProperty("url", feedContent.url)
                    .build()
        }

        // エリアタブでは位置情報を表示しない
        if (t.id == Tab.Area.id) {
            // Returning here skips the area lookup, so the label stays INVISIBLE on the area tab.
            textLocationInfo.visibility = View.INVISIBLE
            return
        }

        // The current area code is fetched with Const.AREA_CODE_TOKYO as the second argument and
        // then checked against the item's areas list.
        val prefectureCode = AreaUtils.currentArea(context, Const.AREA_CODE_TOKYO)
        // Both branches set the visibility, so a recycled row never keeps the label from its
        // previous item.
        if (feedContent.areas.contains(prefectureCode)) {
            textLocationInfo.visibility = View.VISIBLE
            textLocationInfo.text = AreaUtils.getPrefecture(prefectureCode).name
        } else {
            textLocationInfo.visibility = View.INVISIBLE
        }
    }

}
