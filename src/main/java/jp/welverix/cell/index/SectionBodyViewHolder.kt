/*
 * Binds a body section's title text, resolved through the section with the given context, into a
 * list cell.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.NoDivider
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.BodySectionContent
import jp.welverix.model.tabs.TabId

class SectionBodyViewHolder(val view: View)
    : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, NoDivider {

    val textTitle = view.findViewById<TextView>(R.id.text_title)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        // Throws ClassCastException if the content is not a BodySectionContent.
        textTitle.text = (content as BodySectionContent).bodySection.getSectionTitleText(context)
    }
}
