/*
 * Binds a trend feed item into an image cell. The base class's setCommonData fills the shared
 * title and thumbnail, the publisher name is shown, and the time and separator are cleared and
 * hidden. Each bind also logs an impression for NORMAL rows and then sets the
 * SHOULD_ATTENTION_TREND preference to false.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.model.content.Content
import jp.welverix.model.content.TrendFeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

/**
 * 新着情報のテンプレートクラス
 */
class TrendViewHolder(cellType: CellType, val view: View) : ImageAdjustCellViewHolder(cellType, view), IndexViewHolder<Content> {
    // URL
    private var url: String? = null

    /**
     * 配信社の名前用 TextView
     */
    val textPublisher: TextView = view.findViewById(R.id.text_publisher)!!

    /**
     * Each color is a resource id taken from IndexCellColors, and the publisher text uses the
     * publisher slot.
     */
    override fun changeComponentColors(context: Context, content: Content, position: Int, indexCellColors: IndexCellColors) {
        textTitle.setTextColor(context.getColor((indexCellColors.title)))
        textPublisher.setTextColor(context.getColor(indexCellColors.publisher))
        textTime.setTextColor(context.getColor(indexCellColors.time))
        textSeparate.setTextColor(context.getColor(indexCellColors.separate))
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val trendFeedContent = content as TrendFeedContent
        setCommonData(context, content, trendFeedContent.thumbnailUrl, t)
        // The thumbnail is made visible after setCommonData runs, whatever URL was passed.
        mediaThumbnail.visibility = View.VISIBLE
        url = trendFeedContent.url

        textPublisher.text = trendFeedContent.publisher
        // INVISIBLE rather than GONE keeps the time and separator space in the layout, and their
        // text is also emptied.
        textTime.visibility = View.INVISIBLE
        textSeparate.visibility = View.INVISIBLE
        textTime.text = ""
        textSeparate.text = ""

        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                .setCategory(AppLogEventUtils.Category.Article)
                .setName("impression")
                .setProperty("position", adapterPosition)
                .setProperty("text", trendFeedContent.title)
                .setProperty("follow_up", trendFeedContent.followUpContents.isNotEmpty())
                .setProperty("tab", t.id)
                .setProperty("url", trendFeedContent.url)
                .build()
        }
        // This runs on every bind, whatever the status, so displaying any trend row clears the
        // flag.
        PreferenceUtils.saveBoolean(context, Const.BooleanKeys.SHOULD_ATTENTION_TREND, false)
    }
}
