/*
 * Binds a header section row. The header kind sets the frame's top margin and whether the divider
 * and the right-side label show; the header's resources then fill the icon, title, title colour,
 * description and label. Only the label takes taps: its listener is set once in init, passes
 * through ClickableInterface.isClickable, and then reports CellViewType.TRAIN with the row's
 * current adapterPosition. Every bind rewrites the layout params, visibility and texts, so nothing
 * from a recycled row carries over.
 */
package jp.welverix.cell.index

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.CellViewType
import jp.welverix.model.NoDivider
import jp.welverix.model.content.Content
import jp.welverix.model.content.section.HeaderSection
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.tabs.TabId
import jp.welverix.views.ClickableInterface

class SectionHeaderViewHolder(
    val view: View,
    listener: ((CellViewType, Int) -> Unit)? = null
) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, ClickableInterface, NoDivider {
    /**
     * Starts at the creation time, not zero, and is the state ClickableInterface keeps, while
     * isClickable receives each tap's elapsedRealtime.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()


    private val layoutParent = view.findViewById<FrameLayout>(R.id.layout_frame)!!
    private val viewDivider = view.findViewById<View>(R.id.view_divider)!!
    private val imageIcon = view.findViewById<ImageView>(R.id.image_icon)!!
    private val textSection = view.findViewById<TextView>(R.id.text_section_title)!!
    private val textSectionDescription = view.findViewById<TextView>(R.id.text_section_description)!!
    private val textSectionLabel = view.findViewById<TextView>(R.id.text_section_label)!!

    init {
        textSectionLabel.setOnClickListener {
            // When isClickable returns false, the tap is dropped and the listener is not called
            // for it.
            if (!isClickable(SystemClock.elapsedRealtime())) {
                return@setOnClickListener
            }
            listener?.invoke(CellViewType.TRAIN, adapterPosition)
        }
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val header = (content as HeaderSectionContent).headerSection
        // The match compares enum ordinals. TOP gets no margin and hides the divider and label.
        // SUBSCRIBE_TRAIN gets the top margin and shows both. Any other header gets the margin and
        // the divider but no label.
        when (header.ordinal) {
            HeaderSection.TOP.ordinal -> {
                // A fresh LayoutParams is built on each bind, so its margins replace whatever an
                // earlier bind left on the frame.
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    0, 0, 0, 0
                )
                layoutParent.layoutParams = params
                viewDivider.isVisible = false
                textSectionLabel.isVisible = false
            }
            HeaderSection.SUBSCRIBE_TRAIN.ordinal -> {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    0, context.resources.getDimension(R.dimen.index_vertical_margin).toInt(),
                    0,
                    0
                )
                layoutParent.layoutParams = params
                viewDivider.isVisible = true
                textSectionLabel.isVisible = true
            }
            else -> {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    0, context.resources.getDimension(R.dimen.index_vertical_margin).toInt(),
                    0,
                    0
                )
                layoutParent.layoutParams = params
                viewDivider.isVisible = true
                textSectionLabel.isVisible = false
            }
        }
        imageIcon.setImageResource(header.getSectionIconResource())
        textSection.text = header.getSectionTitleText(context)
        textSection.setTextColor(context.getColor(header.getSectionTitleTextColorResource()))

        // When there is no description or label resource, the text is cleared to empty, so a
        // reused row does not keep the previous header's string.
        header.getSectionDescriptionResource()?.let {
            textSectionDescription.text = context.getString(it)
        } ?: run {
            textSectionDescription.text = ""
        }

        header.getSectionLabelResource()?.let {
            textSectionLabel.text = context.getString(it)
        } ?: run {
            textSectionLabel.text = ""
        }
    }
}
