/*
 * Adapter that shows a lifeline tab's list of Content items in a RecyclerView and routes taps and
 * long presses on them. getItemViewType maps each item's runtime type to a CellItemType code, and
 * onCreateViewHolder turns that code back into a holder built by viewHolderCreator. Both bind
 * overloads go through commonBindViewHolder, which applies an optional ItemStatus payload. A tap
 * opens the item and rebinds its row with a READ payload, while a long press shares FeedContent
 * items. The items list is shared with callers through the ContentsAdapterInterface methods, and
 * addAllItems chooses which change notification to send.
 */
package jp.welverix.adapter.feed

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.cell.index.CellViewHolder
import jp.welverix.cell.index.IndexCellColorsCondition
import jp.welverix.cell.index.IndexViewHolder
import jp.welverix.cell.index.ItemStatus
import jp.welverix.logic.content.AppContentConverter
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ItemType
import jp.welverix.model.ListIndex
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.BannerFeedContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.RectangleAdContent
import jp.welverix.model.content.Shareable
import jp.welverix.model.content.WarningFeedContent
import jp.welverix.model.content.WeatherContent
import jp.welverix.model.content.section.BodySectionContent
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.LargeTitleSectionContent
import jp.welverix.model.content.section.LifelineSituationSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.content.section.SubHeaderSectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils
import jp.welverix.views.ClickableInterface

class LifelineContentsAdapter(
        val context: Context,
        val feed: SingleFeed,
        val items: ArrayList<Content>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ContentsAdapterInterface<Content>, ClickableInterface {
    /**
     * Starts at construction time; each tap passes the current elapsedRealtime to isClickable, and
     * a false result drops the tap.
     */
    override var lastClickTime = SystemClock.elapsedRealtime()

    /**
     * Builds a holder for each CellItemType and gives it clickListener for the buttons inside the
     * cell.
     */
    private val viewHolderCreator = object : ViewHolderCreator<ItemType>(context) {}

    override fun getItemCount(): Int = items.size

    /**
     * The when takes the first branch that matches, so branch order decides the view type. If
     * WarningFeedContent or BannerFeedContent are also FeedContent, they are mapped by their own
     * branches, not by ContentType. An AdContent that is neither BlankAdContent nor
     * RectangleAdContent maps to UNKNOWN.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is LocationSectionContent -> CellItemType.SECTION_LOCATION.type
            is HeaderSectionContent -> CellItemType.SECTION_HEADER.type
            is SubHeaderSectionContent -> CellItemType.SECTION_SUB_HEADER.type
            is BodySectionContent -> CellItemType.SECTION_BODY.type
            is LifelineSituationSectionContent -> CellItemType.SECTION_LIFELINE.type
            is LargeTitleSectionContent -> when(item.isHead) {
                true -> CellItemType.SECTION_LARGE_TITLE_HEAD.type
                false -> CellItemType.SECTION_LARGE_TITLE.type
            }
            is WeatherContent -> CellItemType.WEATHER.type
            is AdContent -> when (item) {
                is BlankAdContent -> CellItemType.AD.type
                is RectangleAdContent -> CellItemType.AD_RECTANGLE.type
                else -> CellItemType.UNKNOWN.type
            }
            is WarningFeedContent -> when(item.isEssential) {
                true -> CellItemType.ARTICLE_WIDE.type
                false -> CellItemType.ARTICLE.type
            }
            is BannerFeedContent -> CellItemType.BANNER.type
            is FeedContent -> when (item.type) {
                ContentType.Article -> CellItemType.ARTICLE.type
                ContentType.Tweet -> CellItemType.TWEET.type
                ContentType.Youtube -> CellItemType.YOUTUBE.type
                ContentType.Native -> CellItemType.NATIVE.type
                ContentType.Unknown -> CellItemType.UNKNOWN.type
            }
            else -> CellItemType.UNKNOWN.type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the code returned by getItemViewType, converted back to its CellItemType.
        val itemType = CellItemType.fromType(viewType)
        val holder = viewHolderCreator.create(itemType, clickListener)

        holder.itemView.setOnClickListener { _ ->
            if (isClickable(SystemClock.elapsedRealtime()) == false) return@setOnClickListener
            // The position is read when the event fires, not captured when the holder is created,
            // because a holder is reused for other rows. NO_POSITION means the row is no longer
            // laid out at a known position, so the tap is ignored.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = getItem(position)
            click(position, item)
        }
        holder.itemView.setOnLongClickListener { _ ->
            val position = holder.adapterPosition
            // Returning true consumes the long press even though nothing is done.
            if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener true
            val item = getItem(position)
            longClick(position, item)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // An empty payload list makes the status lookup in commonBindViewHolder fall back to
        // ItemStatus.NORMAL.
        commonBindViewHolder(item, holder, ArrayList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        commonBindViewHolder(item, holder, payloads)
    }

    /**
     * Only the LOCATION button acts: it logs a transition from lifeline_tab and opens the area
     * settings screen for a result. The cast requires context to be an Activity, otherwise a
     * ClassCastException is thrown. The id argument is unused.
     */
    private val clickListener = ({ buttonId: CellViewType, id: Int ->
        when (buttonId) {
            CellViewType.LOCATION -> {
                AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Area)
                        .setName("transition")
                        .setProperty("from", "lifeline_tab")
                        .build()
                (context as Activity).startActivityForResult(
                        SettingsActivity.makeIntent(context, R.id.pref_area), Const.AREA_CHANGE_REQUEST_CODE
                )
            }
            else -> Unit
        }
    })

    override fun getAllItems(): List<Content> = items

    override fun clearItems() = items.clear()

    /**
     * Example: with 10 items and 5 added, and needRefresh false, the adapter calls
     * notifyItemRangeInserted(10, 5). When the list started empty, or the feed needs a refresh,
     * the whole list is redrawn instead.
     */
    override fun addAllItems(itemList: List<Content>) {
        val initialSize = items.size
        items.addAll(itemList)
        when {
            feed.needRefresh -> notifyDataSetChanged()
            initialSize == 0 -> notifyDataSetChanged()
            else -> notifyItemRangeInserted(initialSize, itemList.size)
        }
    }

    override fun getItem(id: Int): Content = items[id]

    override fun isEmpty(): Boolean = items.isEmpty()

    /**
     * Only the first payload counts, and only if it is an ItemStatus; for example, the READ sent
     * by click makes setData render the row as read. The holder must be an IndexViewHolder, or the
     * cast throws.
     */
    override fun commonBindViewHolder(item: Content, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val itemHolder = holder as IndexViewHolder<Content>
        val itemStatus = payloads.firstOrNull() as? ItemStatus
        itemHolder.setData(context, item, feed.tabId, itemStatus ?: ItemStatus.NORMAL)

        // FeedContent rows also get colours, but only when the holder is a CellViewHolder. The
        // colours are chosen from the item and from the view type the holder was created for.
        if (item is FeedContent) {
            val cellHolder = (holder as? CellViewHolder) ?: return
            val itemType = CellItemType.fromType(holder.itemViewType)
            val colors = IndexCellColorsCondition.create(item, itemType)

            cellHolder.changeComponentColors(context, item, feed.tabId.id, colors)
        }
    }

    fun click(position: Int, item: Content) {
        if (position > itemCount) {
            return
        }

        // Section, list-index, weather and blank-ad rows are not opened and are not marked as
        // read.
        when (item) {
            is ListIndex -> return
            is SectionContent -> return
            is WeatherContent -> return
            is BlankAdContent -> return
        }

        ContentOpenDispatcher(context).open(item, feed.tabId.id)

        // This partial update reaches the payload overload of onBindViewHolder, so the row is
        // rebound with the READ status rather than fully redrawn.
        notifyItemChanged(position, ItemStatus.READ)
    }

    /**
     * Every branch returns true, so the long press is always consumed and never also treated as a
     * tap.
     */
    fun longClick(position: Int, item: Content): Boolean {
        if (position > itemCount) {
            return true
        }

        return when (item) {
            is ListIndex -> {
                true
            }
            is SectionContent -> {
                true
            }
            is WeatherContent -> {
                true
            }
            is BlankAdContent -> {
                true
            }
            else -> {
                if (item is FeedContent) {
                    // A null result means the item cannot be shared; the code skips the share and
                    // shows the failure toast below.
                    val appContent = AppContentConverter().create(item)
                    if (appContent != null) {
                        // The share is logged only when an intent is built, and the cast requires
                        // context to be an Activity. A null intent does nothing and shows no
                        // toast.
                        val intent = ShareUtils.shareIntent(context, appContent as Shareable)
                        if (intent != null) {
                            AppLog.create(context)
                                    .setCategory(AppLogEventUtils.Category.Share)
                                    .setName("share")
                                    .setProperty("position", position)
                                    .setProperty("placement", GAEventUtils.SharePosition.Lifeline.name)
                                    .setProperty("title", item.title)
                                    .setProperty("url", item.url)
                                    .setProperty("tab", feed.tabId.id)
                                    .build()
                            (context as Activity).startActivityForResult(intent, Const.SHARE_REQUEST_CODE)
                        }
                        return true
                    }
                    // The content could not be converted into something shareable
                    Toast.makeText(context, context.resources.getString(R.string.share_fail_text), Toast.LENGTH_SHORT).show()
                }

                // Reached by any other non-FeedContent item, and by FeedContent whose conversion
                // failed after the toast.
                true
            }
        }
    }
}
