/*
 * Base RecyclerView holder for index feed cells. It looks up the shared title, time, separator and
 * thumbnail views once, then binds common article data into them. setCommonData fills the title
 * and relative time, loads the thumbnail through Glide with a tab-specific placeholder, then shows
 * or hides the optional follow-up chip and adjusts the time label's bottom margin.
 * changeTimeColor, invisibleTimeText and adjustSpacerMargin are separate adjustments callers apply
 * after binding, and subclasses supply changeComponentColors for their own views. Taps on the
 * follow-up chip go to the constructor's listener with the holder's adapter position.
 */
package jp.welverix.cell.index

import android.content.Context
import android.graphics.Typeface
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jp.welverix.R
import jp.welverix.extensions.expandArea
import jp.welverix.model.CellViewType
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.ColorUtils
import jp.welverix.util.StringUtils
import jp.welverix.views.ClickableInterface

abstract class CellViewHolder(
    view: View,
    listener: ((CellViewType, Int) -> Unit)? = null
) : RecyclerView.ViewHolder(view), ClickableInterface {
    /**
     * Each of these four lookups is force-cast, so a layout missing one of the IDs throws at
     * construction. The follow-up chip below uses a safe cast and is null instead.
     */
    val textTitle: TextView = view.findViewById<View>(R.id.text_title) as TextView
    val textTime: TextView = view.findViewById<View>(R.id.text_time) as TextView
    val textSeparate: TextView = view.findViewById<View>(R.id.text_separate) as TextView
    val mediaThumbnail: ImageView = view.findViewById<View>(R.id.media_thumbnail) as ImageView
    private val textFollowUp: TextView? = view.findViewById<View>(R.id.text_follow_up) as? TextView

    /**
     * Seeded with the construction time. This is the state ClickableInterface's isClickable works
     * with when a follow-up tap arrives.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    init {
        textFollowUp?.setOnClickListener {
            val currentClickTime = SystemClock.elapsedRealtime()
            if (isClickable(currentClickTime)) {
                // adapterPosition is read at tap time, so it reflects moves since binding. It can
                // be RecyclerView.NO_POSITION while the item is being removed.
                listener?.invoke(CellViewType.FOLLOW_UP, adapterPosition)
            }
        }
    }

    fun <T : TabId> setCommonData(
        context: Context,
        content: Content,
        imageUrl: String?,
        t: T
    ) {
        // The cast throws ClassCastException for any other Content subtype, and it smart-casts
        // content for the lines below.
        content as CommonContent
        textTitle.text = content.title
        textTime.text = StringUtils.formatHumanizedDiff(content.date.time)
        // A NewsTab picks its category placeholder; any other TabId falls back to the business
        // image.
        val placeholderImage = when (t) {
            is NewsTab -> getImageByNewsTab(t)
            else -> R.drawable.no_image_business
        }
        setDefaultImage(placeholderImage, context, imageUrl)
        ifNeedFollowUpVisible(context, content)
    }

    /**
     * Tab IDs not listed here also fall back to the business placeholder.
     */
    private fun getImageByNewsTab(tab: NewsTab) = when (tab.id) {
        Tab.Entertainment.id -> R.drawable.no_image_entertainment
        Tab.National.id -> R.drawable.no_image_domestic
        Tab.Politics.id -> R.drawable.no_image_politics
        Tab.World.id -> R.drawable.no_image_world
        Tab.Sports.id -> R.drawable.no_image_sports
        Tab.Technology.id -> R.drawable.no_image_technology
        Tab.Gourmet.id -> R.drawable.no_image_gourmet
        else -> R.drawable.no_image_business
    }

    /**
     * 「取り上げ」チップを表示するか否かで見た目の制御を行う。
     * いずれの時も左下の表示内容と上下マージンの制御を行う。
     * @param context コンテキスト
     * @param content Content
     */
    private fun ifNeedFollowUpVisible(context: Context, content: CommonContent) {
        if (textFollowUp == null) return
        // Both branches build a fresh copy of these params and reassign it. A recycled holder may
        // still carry the margin the other branch set for a previous item.
        val textTimeLayoutParams = textTime.layoutParams as RelativeLayout.LayoutParams
        if (content is FeedContent && content.followUpContents.isNotEmpty()) {
            textFollowUp.visibility = View.VISIBLE
            textFollowUp.text = context.getString(R.string.index_follow_up_text, content.followUpContents.size)
            // While the chip is shown, the time label's bottom margin is zeroed; the hidden branch
            // restores index_horizontal_margin instead.
            textTime.layoutParams = RelativeLayout.LayoutParams(textTimeLayoutParams).apply {
                bottomMargin = 0
            }

            val middleLargeMargin = context.resources.getDimensionPixelSize(R.dimen.middle_large_margin)
            textFollowUp.expandArea(middleLargeMargin)
        } else {
            textFollowUp.visibility = View.GONE
            textTime.layoutParams = RelativeLayout.LayoutParams(textTimeLayoutParams).apply {
                bottomMargin = context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of both labels, so the rest of the row does not
     * shift.
     */
    fun invisibleTimeText() {
        textTime.visibility = View.INVISIBLE
        textTime.text = ""
        textSeparate.visibility = View.INVISIBLE
        textSeparate.text = ""
    }

    fun changeTimeColor(context: Context, content: Content) {
        content as CommonContent
        // ColorUtils maps the content timestamp to a color resource. Gray is drawn in the normal
        // typeface and any other color in bold.
        val textColor = ColorUtils.textTimeColor(content.date.time)
        textTime.setTypeface(typefaceFromColor(textColor))
        textTime.setTextColor(context.getColor(textColor))
    }

    /**
     * This compares resource IDs, not resolved color values, so only the exact R.color.gray
     * resource gets the normal typeface.
     */
    private fun typefaceFromColor(textColor: Int): Typeface {
        return if (textColor != R.color.gray) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    private fun setDefaultImage(placeholderImage: Int, context: Context, url: String?) {
        val diskCacheStrategy = DiskCacheStrategy.ALL

        val imageSizePx = context.resources.getDimensionPixelSize(R.dimen.index_image_round)
        // A null or empty URL loads the placeholder into the thumbnail and then hides the view
        // with GONE, so the cell lays out without an image.
        if (TextUtils.isEmpty(url)) {
            Glide.with(context)
                .load(placeholderImage)
                .transform(CenterCrop(), RoundedCorners(imageSizePx))
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(diskCacheStrategy)
                .into(mediaThumbnail)
            mediaThumbnail.visibility = View.GONE
            return
        }
        // Visibility is set back to VISIBLE because a recycled holder may have hidden the
        // thumbnail for an earlier item without a URL.
        mediaThumbnail.visibility = View.VISIBLE
        Glide.with(context)
            .load(url)
            .transform(CenterCrop(), RoundedCorners(imageSizePx))
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(diskCacheStrategy)
            .placeholder(placeholderImage)
            .into(mediaThumbnail)
    }

    /**
     * With a URL, the image width is subtracted from the spacer margin. For example, a 40 px
     * margin and a 100 px image give marginEnd -60; without a URL it stays 40.
     */
    fun adjustSpacerMargin(isNotEmptyUrl: Boolean, context: Context, view: View) {
        val spacerMargin =
            if (isNotEmptyUrl) {
                context.resources.getDimension(R.dimen.article_spacer_margin).toInt() -
                context.resources.getDimension(R.dimen.article_image_width).toInt()
            } else context.resources
                .getDimension(R.dimen.article_spacer_margin).toInt()
        val spacer = view.findViewById<View>(R.id.spacer_index_common) as Space
        val params = spacer.layoutParams as RelativeLayout.LayoutParams
        params.marginEnd = spacerMargin
    }

    /**
     * Implemented per cell layout to apply the given colors to its own views;
     * IndexCellColorsCondition.create produces one such IndexCellColors.
     */
    abstract fun changeComponentColors(context: Context, content: Content, color: Int, indexCellColors: IndexCellColors)
}
