/*
 * Binds a lifeline situation row, taking the title, time text and icon from the section. It
 * reports fixed MarginDivider values: a top divider is requested, with index_vertical_margin as
 * the top and 0 as the bottom.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.MarginDivider
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.LifelineSituationSectionContent
import jp.welverix.model.tabs.TabId

class SectionLifelineViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>,
    MarginDivider {
    /**
     * getDimensionPixelSize rounds the dimension to whole pixels, read once per holder from the
     * view's own context.
     */
    override val top =
        view.context.resources.getDimensionPixelSize(R.dimen.index_vertical_margin)
    override val drawTopDivider = true
    override var bottom = 0
        private set

    val imageIcon: ImageView = view.findViewById(R.id.image_lifeline_icon)!!
    val textTitle = view.findViewById<TextView>(R.id.text_title)!!
    val textTime = view.findViewById<TextView>(R.id.text_time)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // Throws ClassCastException if the content is not a LifelineSituationSectionContent.
        val lifeline = content as LifelineSituationSectionContent
        textTitle.text = lifeline.lifelineSituationSection.getSectionTitleText(context)
        textTime.text = lifeline.lifelineSituationSection.getSectionTime(context)
        imageIcon.setImageResource(lifeline.lifelineSituationSection.getSectionIconResource())
    }
}
