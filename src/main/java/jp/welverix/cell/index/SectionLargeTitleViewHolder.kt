/*
 * Binds a large title row, which shows only the section's title text, and supplies MarginDivider
 * values to whatever draws the list's dividers.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.MarginDivider
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.LargeTitleSectionContent
import jp.welverix.model.tabs.TabId

class SectionLargeTitleViewHolder(
    isFull: Boolean,
    val view: View
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, MarginDivider {
    override var drawTopDivider: Boolean = false
        private set

    /**
     * Computed once from isFull when the holder is built: the index_vertical_margin in whole
     * pixels when true, else 0. drawTopDivider and bottom stay false and 0 here, since their
     * setters are private and nothing in this class assigns them.
     */
    override val top: Int =
        if (isFull) view.context.resources.getDimensionPixelSize(R.dimen.index_vertical_margin) else 0

    override var bottom: Int = 0
        private set

    val textTitle = view.findViewById<TextView>(R.id.text_section_title)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val sectionContent = content as LargeTitleSectionContent
        textTitle.text = sectionContent.largeTitleSection.getSectionTitleText(context)
    }
}
