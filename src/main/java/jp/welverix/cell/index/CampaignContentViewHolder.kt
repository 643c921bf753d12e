/*
 * Lays out and fills one feed cell inside a campaign block, given the cell's place in that block.
 * The constructor applies padding, a rounded background and a layout rule once per holder, based
 * on the CampaignItemType it receives. After that, setData binds each article: shared fields
 * through the parent class, then the publisher. It logs an impression when the status is NORMAL,
 * and paints the cell's outer layout with the tab's colour. changeComponentColors only restyles
 * text colours and does not touch the background set by setData.
 */
package jp.welverix.cell.index

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import jp.welverix.R
import jp.welverix.adapter.feed.CampaignItemType
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils

/**
 * campaignItemType is read only during construction, so one holder keeps its block position for
 * its whole life and must be created per type.
 */
class CampaignContentViewHolder(val view: View, campaignItemType: CampaignItemType) :
    CellViewHolder(view), IndexViewHolder<Content> {
    private var url: String? = null
    private val layoutCellParent: RelativeLayout = view.findViewById(R.id.layout_campaign_cell)!!
    private val layoutCellContent: RelativeLayout = view.findViewById(R.id.layout_campaign_cell_content)!!
    private val textPublisher: TextView = view.findViewById(R.id.text_publisher)!!

    init {
        val context = view.context
        val indexHorizontalMargin = context.resources.getDimensionPixelSize(R.dimen.index_horizontal_margin)
        val middleLargeMargin = context.resources.getDimensionPixelSize(R.dimen.middle_large_margin)
        // Each type pairs side padding with a vertical padding, background and layout rule. Feed
        // has no top or bottom padding and centres its content. FeedStart adds top padding and
        // pins the content to the bottom. FeedEnd adds middleLargeMargin below and pins the
        // content to the top. FeedRound pads every side and gives the content a bottom margin.
        when (campaignItemType) {
            CampaignItemType.Feed -> {
                layoutCellParent.setPadding(indexHorizontalMargin, 0, indexHorizontalMargin, 0)
                (layoutCellContent.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }
            CampaignItemType.FeedStart -> {
                layoutCellParent.setPadding(indexHorizontalMargin, indexHorizontalMargin, indexHorizontalMargin, 0)
                layoutCellContent.setBackgroundResource(R.drawable.view_rounded_campaign_top)
                (layoutCellContent.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            }
            CampaignItemType.FeedRound -> {
                // FeedRound
                layoutCellParent.setPadding(indexHorizontalMargin, indexHorizontalMargin, indexHorizontalMargin, middleLargeMargin)
                layoutCellContent.setBackgroundResource(R.drawable.view_rounded_campaign)
                (layoutCellContent.layoutParams as RelativeLayout.LayoutParams).apply {
                    setMargins(0, 0, 0, indexHorizontalMargin)
                }
            }
            CampaignItemType.FeedEnd -> {
                layoutCellParent.setPadding(indexHorizontalMargin, 0, indexHorizontalMargin, middleLargeMargin)
                layoutCellContent.setBackgroundResource(R.drawable.view_rounded_campaign_bottom)
                (layoutCellContent.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
            }
            // Building this holder for Header or Banner throws at construction, so those types
            // need a different holder.
            CampaignItemType.Header -> {
                throw IllegalAccessError()
            }
            CampaignItemType.Banner -> {
                throw IllegalAccessError()
            }
        }
    }

    /**
     * Only the colour resource ids in indexCellColors are used, resolved through the context. The
     * content and the index are ignored.
     */
    override fun changeComponentColors(context: Context, content: Content, _i: Int, indexCellColors: IndexCellColors) {
        textTitle.setTextColor(context.getColor(indexCellColors.title))
        textPublisher.setTextColor(context.getColor(indexCellColors.publisher))
        textTime.setTextColor(context.getColor(indexCellColors.time))
        textSeparate.setTextColor(context.getColor(indexCellColors.separate))
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // These casts throw ClassCastException for any other content or tab type. After them,
        // content and t are smart-cast for the rest of the method.
        content as FeedContent
        t as NewsTab

        setCommonData(context, content, content.thumbnailUrl, t)
        // The flag passed is true when the thumbnail URL is an empty string.
        adjustSpacerMargin(content.thumbnailUrl.isEmpty(), context, view)

        this.url = content.url

        textPublisher.text = content.publisher

        // Impressions are recorded only for NORMAL status. The position is whatever
        // adapterPosition reports at bind time.
        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                .setCategory(AppLogEventUtils.Category.Article)
                .setName("impression")
                .setProperty("position", adapterPosition)
                .setProperty("text", content.title)
                .setProperty("follow_up", content.followUpContents.isNotEmpty())
                .setProperty("tab", t.id)
                .setProperty("url", content.url)
                .build()
        }

        // A blank hex falls back to the key colour. Otherwise the string goes to Color.parseColor,
        // which throws IllegalArgumentException if it cannot read the value.
        if (t.color.hex.isBlank()) {
            layoutCellParent.setBackgroundColor(context.getColor(R.color.key))
        } else if (t.color.hex.isNotBlank()) {
            layoutCellParent.setBackgroundColor(Color.parseColor(t.color.hex))
        }
    }
}
