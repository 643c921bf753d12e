/*
 * Binds a FeedContent to a grid cell. The constructor applies the grid layout once; setData later
 * fills the thumbnail and text views and records an impression. The inherited
 * ImageAdjustCellViewHolder supplies the thumbnail, the title, time and separator views, and the
 * width and height used for the thumbnail; this class adds the publisher label.
 * changeComponentColors recolors the four text views from the color resource ids in
 * IndexCellColors.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import jp.welverix.R
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils

/**
 * GridViewHolder
 */
class GridViewHolder(
        val cellType: CellType,
        val view: View
) : ImageAdjustCellViewHolder(cellType, view), IndexViewHolder<Content> {
    private var url: String? = null
    val textPublisher : TextView

    init {
        // This throws if the layout has no text_publisher view. It must be assigned before
        // adjustImageRule, because that method changes the label's padding and layout params.
        textPublisher = view.findViewById<TextView>(R.id.text_publisher)!!
        adjustImageRule(view.context)
    }

    override fun adjustImageRule(context: Context) {
        val horizontalMargin = context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
        // The thumbnail gets a new params object, so any RelativeLayout rules from the layout XML
        // are not carried over.
        val layoutParams = RelativeLayout.LayoutParams(
                width,
                height
        )
        layoutParams.leftMargin = horizontalMargin
        layoutParams.topMargin = context.resources.getDimension(R.dimen.index_vertical_margin).toInt()
        layoutParams.rightMargin = horizontalMargin
        mediaThumbnail.layoutParams = layoutParams

        textTitle.setLines(3)
        textTitle.gravity = Gravity.TOP

        // Only the three-column grid hides time and separator and insets the publisher text on the
        // left and bottom.
        if (cellType == CellType.GRID_3) {
            textTime.visibility = View.GONE
            textSeparate.visibility = View.GONE
            textPublisher.setPadding(horizontalMargin, 0, 0, horizontalMargin)
        }

        val lp = textPublisher.layoutParams as RelativeLayout.LayoutParams
        val lpLive = RelativeLayout.LayoutParams(lp)
        lpLive.rightMargin = 0
        textPublisher.layoutParams = lpLive
    }

    override fun changeComponentColors(context: Context, content: Content, position: Int, cellColors: IndexCellColors) {
        textTitle.setTextColor(ContextCompat.getColor(context, cellColors.title))
        textPublisher.setTextColor(ContextCompat.getColor(context, cellColors.publisher))
        textTime.setTextColor(ContextCompat.getColor(context, cellColors.time))
        textSeparate.setTextColor(ContextCompat.getColor(context, cellColors.separate))
    }

    override fun <T : TabId> setData(context: Context, content: Content, tab: T, itemStatus: ItemStatus) {
        // Any Content that is not a FeedContent fails this cast with a ClassCastException.
        val feedContent: FeedContent = content as FeedContent
        setCommonData(context, content, feedContent.thumbnailUrl, tab)
        mediaThumbnail.visibility = View.VISIBLE
        url = feedContent.url
        textPublisher.text = feedContent.publisher

        // Only NORMAL items record an impression. The event carries adapterPosition at bind time,
        // and follow_up is true when followUpContents is non-empty.
        when (itemStatus) {
            ItemStatus.NORMAL -> {
                // インプレッション
                AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Article)
                        .setName("impression")
                        .setProperty("position", adapterPosition)
                        .setProperty("text", feedContent.title)
                        .setProperty("follow_up", !feedContent.followUpContents.isEmpty())
                        .setProperty("tab", tab.id)
                        .setProperty("url", feedContent.url)
                        .build()
            }
            else -> {
                // 何もしない
            }
        }
    }
}
