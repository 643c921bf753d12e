/*
 * Binds a train section label with gray text and a title built from the section and the subscribe
 * count carried in the content.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.TrainSectionContent
import jp.welverix.model.tabs.TabId

class SectionTrainViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {

    private val textSection = view.findViewById<TextView>(R.id.text_tab_label)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val trainContent = content as TrainSectionContent
        // The colour is set on every bind, so the label goes back to gray even if this view held
        // another colour before reuse.
        textSection.setTextColor(context.getColor(R.color.gray))
        textSection.text =
            trainContent.trainSection.getSectionTitleText(context, trainContent.subscribeCount)
    }
}
