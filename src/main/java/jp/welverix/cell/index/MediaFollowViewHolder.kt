/*
 * Binds a follow or unfollow prompt for a news tab into a list cell and reports taps on its text
 * to the adapter's callback. The click listener is wired once in init, while setData only restyles
 * the views, so rebinding the holder to another tab never stacks listeners.
 */
package jp.welverix.cell.index

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.CellViewType
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabId
import jp.welverix.views.ClickableInterface

class MediaFollowViewHolder(
    val view: View,
    clickListener: ((cellViewType: CellViewType, position: Int) -> Unit)?
) : RecyclerView.ViewHolder(view),
    IndexViewHolder<Content>,
    ClickableInterface {
    
    /**
     * Required by ClickableInterface and seeded with the holder's construction time rather than
     * zero.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    private val textMediaFollow: TextView = view.findViewById(R.id.text_media_follow)!!
    private val imageMediaFollow: ImageView = view.findViewById(R.id.image_media_follow)!!

    init {
        textMediaFollow.setOnClickListener {
            if(isClickable(SystemClock.elapsedRealtime())){
                // adapterPosition is read at tap time, so it reflects the current position, and it
                // can be RecyclerView.NO_POSITION if the holder is no longer bound.
                clickListener?.invoke(CellViewType.MEDIA_FOLLOW, adapterPosition)
            }
        }
    }

    override fun <T : TabId> setData(
        context: Context,
        content: Content,
        t: T,
        status: ItemStatus
    ) {
        val tab = t as NewsTab

        // When autoDisplay is true the cell shows the unfollow styling; when it is false it shows
        // the follow styling. Both versions put the tab's shortName into the text.
        if (tab.autoDisplay) {
            textMediaFollow.setTextColor(ContextCompat.getColor(context, R.color.gray_light))
            textMediaFollow.setBackgroundResource(R.drawable.shape_media_to_unfollow)
            textMediaFollow.text = context.getString(R.string.media_to_unfollow_text, tab.shortName)
            imageMediaFollow.setImageResource(R.drawable.icn_btn_media_unfollow)
        } else {
            textMediaFollow.setTextColor(ContextCompat.getColor(context, R.color.key_dark))
            textMediaFollow.setBackgroundResource(R.drawable.shape_media_to_follow)
            textMediaFollow.text = context.getString(R.string.media_to_follow_text, tab.shortName)
            imageMediaFollow.setImageResource(R.drawable.icn_btn_media_follow)
        }
    }
}
