/*
 * Shows a subsection title in a list cell and supplies spacing values through MarginDivider: a top
 * offset from a dimension resource, a bottom of zero, and a top divider flag set to true.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.MarginDivider
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.SubHeaderSectionContent
import jp.welverix.model.tabs.TabId

class SectionCategoryHeaderViewHolder(val view: View)
    : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, MarginDivider {

    private val textSection: TextView = view.findViewById(R.id.text_section_title)!!

    /**
     * Read once at construction from the view's context, so it does not change across binds.
     */
    override val top: Int = view.context.resources.getDimensionPixelOffset(R.dimen.index_vertical_section_margin)
    override val bottom: Int = 0
    override val drawTopDivider: Boolean = true

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val section = (content as SubHeaderSectionContent).subHeaderSection
        textSection.text = section.getSectionTitleText(context)
    }
}
