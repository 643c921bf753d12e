/*
 * Binds a FeedContent article into an index cell. The base class handles the shared title and
 * thumbnail. This holder fills the publisher line, logs an impression and shows or hides an area
 * label for the user's current prefecture. setData casts its content to FeedContent, so other
 * Content types throw ClassCastException. On the Area and Lifeline tabs it returns early after
 * hiding the label, skipping the spacer and margin steps.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import jp.welverix.R
import jp.welverix.model.CellViewType
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.NativeType
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const

class ArticleViewHolder(
        val cellType: CellType = CellType.NORMAL,
        val view: View,
        listener: ((CellViewType, Int) -> Unit)?
) : ImageAdjustCellViewHolder(cellType, view, listener), IndexViewHolder<Content> {

    private var url: String? = null

    val textPublisher = view.findViewById<View>(R.id.text_publisher) as TextView
    val textLocationInfo = view.findViewById<View>(R.id.text_location_info) as TextView

    /**
     * NORMAL cells keep the layout's image rule; every other cell type applies adjustImageRule
     * once, at construction.
     */
    init {
        when (cellType) {
            CellType.NORMAL -> {
            }

            else -> adjustImageRule(view.context)
        }
    }

    /**
     * The colors are resource ids resolved through getColor; the location label is not recolored
     * here.
     */
    override fun changeComponentColors(context: Context, content: Content, position: Int, indexCellColors: IndexCellColors) {
        textTitle.setTextColor(context.getColor(indexCellColors.title))
        textPublisher.setTextColor(context.getColor(indexCellColors.publisher))
        textSeparate.setTextColor(context.getColor(indexCellColors.separate))
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val feedContent = content as FeedContent

        super.setCommonData(context, feedContent, feedContent.thumbnailUrl, t)

        url = feedContent.url

        // With an empty advertiser the publisher shows alone; otherwise both go into the
        // campaign_advertiser_text format string.
        val publisherText = if (feedContent.advertiser.isEmpty()) {
            feedContent.publisher
        } else {
            context.getString(R.string.campaign_advertiser_text, feedContent.publisher, feedContent.advertiser)
        }
        textPublisher.text = publisherText

        // Impressions are logged only for NORMAL status, and position is the adapter position at
        // bind time.
        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", feedContent.title)
                    .setProperty("follow_up", feedContent.followUpContents.isNotEmpty())
                    .setProperty("tab", t.id)
                    .apply {
                        if (feedContent.nativeType == NativeType.Unknown) {
                            setProperty("url", feedContent.url)
                        } else {
                            setProperty("url", "welverix://article/${feedContent.uid}")
                        }
                    }
                    .build()
        }
        // On this path the publisher margin and spacer are not touched, so a reused holder keeps
        // whatever an earlier bind set.
        if (t.id == Tab.Area.id || t.id == Tab.Lifeline.id) {
            textLocationInfo.visibility = View.INVISIBLE
            return
        }
        if (cellType == CellType.NORMAL) {
            adjustSpacerMargin(feedContent.thumbnailUrl.isEmpty(), context, view)
        }

        // Falls back to the Tokyo area code when no current area is stored.
        val originalAreaCode = AreaUtils.currentArea(context, Const.AREA_CODE_TOKYO)
        // While the label is visible, the publisher gets a right margin of
        // index_horizontal_margin; when the label is hidden, the margin goes back to 0.
        if (feedContent.areas.contains(originalAreaCode)) {
            textLocationInfo.visibility = View.VISIBLE
            val prefecture = AreaUtils.getPrefecture(originalAreaCode)
            textLocationInfo.text = prefecture.name
            // A fresh LayoutParams copy is assigned rather than mutated in place, so setting it
            // requests a new layout.
            textPublisher.layoutParams = RelativeLayout.LayoutParams(textPublisher.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    rightMargin = context.resources
                        .getDimension(R.dimen.index_horizontal_margin)
                        .toInt()
                }
        } else if (!feedContent.areas.contains(originalAreaCode)) {
            // INVISIBLE keeps the label's space in the row, and clearing the text stops a recycled
            // cell showing a stale prefecture.
            textLocationInfo.visibility = View.INVISIBLE
            textLocationInfo.text = ""
            textPublisher.layoutParams = RelativeLayout.LayoutParams(textPublisher.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    rightMargin = 0
                }
        }
    }
}
