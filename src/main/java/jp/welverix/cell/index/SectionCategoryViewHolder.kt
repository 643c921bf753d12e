/*
 * Binds a footer section row in the index list: it shows the section's title, makes a tap anywhere
 * on the row call the listener, and shows the divider only for one footer kind. The click handler
 * reads adapterPosition when the tap happens, not when the row is bound, so the reported position
 * follows any later moves of the row.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.CellViewType
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.FooterSection
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.tabs.TabId

/**
 * Category View
 *
 */
class SectionCategoryViewHolder(
    val view: View,
    val listener: ((CellViewType, Int) -> Unit)? = null
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {

    private val parent = view.findViewById<ViewGroup>(R.id.parent_layout)!!

    private val textSection = view.findViewById<TextView>(R.id.text_tab_label)!!

    private val divider = view.findViewById<View>(R.id.view_divider)!!
    private val dividerSpace = view.findViewById<View>(R.id.view_divider_space)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // The cast throws ClassCastException if the adapter binds any other Content type to this
        // holder.
        val footer = content as FooterSectionContent
        textSection.text = footer.footerSection.getSectionTitleText(context)
        val tabId = footer.footerSection.getTabId()
        parent.setOnClickListener {
            // TREND and TREND_FOOTER both report CellViewType.TREND, and BREAKING reports
            // PUSH_HISTORY; for any other section the tap does nothing.
            when (footer.footerSection.ordinal) {
                FooterSection.TREND.ordinal,
                FooterSection.TREND_FOOTER.ordinal -> {
                    listener?.invoke(CellViewType.TREND, adapterPosition)
                }
                FooterSection.BREAKING.ordinal -> {
                    listener?.invoke(CellViewType.PUSH_HISTORY, adapterPosition)
                }
                else -> Unit
            }
        }
        // Both views are set on every bind, so a recycled holder that last showed a TREND_FOOTER
        // row does not keep its divider.
        val showDivider = footer.footerSection == FooterSection.TREND_FOOTER
        divider.isVisible = showDivider
        dividerSpace.isVisible = showDivider
    }
}
