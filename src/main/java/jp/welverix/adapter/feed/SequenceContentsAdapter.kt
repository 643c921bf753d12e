/*
 * Drives a RecyclerView that shows one feed's mixed list of articles, videos, tweets, native
 * articles, section ends and in-feed ads. getItemViewType turns each Content into a CellItemType
 * code, and onCreateViewHolder turns that code back into a holder through viewHolderCreator. Each
 * holder gets tap and long-press listeners that look up the holder's current position and pass the
 * item to click or longClick. Binding goes through commonBindViewHolder, which fills ad slots from
 * MediationAdsManager by position and recolors feed cells. A tap on an ordinary item opens it and
 * then rebinds that cell with a READ payload, which reaches setData as its ItemStatus.
 */
package jp.welverix.adapter.feed

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.cell.index.CellViewHolder
import jp.welverix.cell.index.IndexCellColorsCondition
import jp.welverix.cell.index.IndexViewHolder
import jp.welverix.cell.index.ItemStatus
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.logic.content.AppContentConverter
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ListIndex
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.FastAdContent
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.FollowUpContent
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.Shareable
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.L
import jp.welverix.util.ShareUtils
import jp.welverix.views.ClickableInterface

/**
 * The items list is held by reference and changed in place. clearItems sends no notification, so a
 * following addAllItems sees size 0 and redraws the whole list.
 */
class SequenceContentsAdapter(
    private val context: Context,
    private val feed: SingleFeed,
    private val items: ArrayList<Content>
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(),
    ContentsAdapterInterface<Content>,
    ClickableInterface,
    DateColorChanger {

    /**
     * Starts at the adapter's creation time. The tap listener checks isClickable with the current
     * elapsedRealtime against this value before doing anything.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    /**
     * An anonymous subclass bound to the adapter's context. Its create(itemType, clickListener)
     * builds every holder, and each one gets the same clickListener below.
     */
    private val viewHolderCreator = object : ViewHolderCreator<CellItemType>(context) {}
    /**
     * Holders call this when one of their inner views is tapped, passing which view (CellViewType)
     * and the item's position. Only FOLLOW_UP does anything here; every other type is ignored.
     */
    private val clickListener : ((CellViewType, Int) -> Unit) = { type, position ->
        L.d("SequenceContentsAdapter click type: $type, position: $position")
        when (type) {
            CellViewType.FOLLOW_UP -> {
                val item = items[position]
                // Follow-up taps on anything other than a FeedContent are dropped without logging.
                if (item is FeedContent) {
                    AppLog.create(context).setCategory(AppLogEventUtils.Category.Feed).setName("follow_up_click")
                        .setProperty("tab", feed.tabId.id)
                        .setProperty("position", position)
                        .setProperty("url", if (item.isNative) "welverix://article/${item.uid}" else item.url)
                        .build()
                    // The tapped item is wrapped as already-read follow-up content and opened in
                    // NativeContentActivity, whatever its ContentType.
                    val content = FollowUpContent.createAlreadyReadContent(context, item)
                    val intent = NativeContentActivity.createIntent(context, content)
                    context.startActivity(intent, null)
                }
            }
            else -> {

            }
        }
    }

    override fun addAllItems(list: List<Content>) {
        // Read before the append, so it is both the start index of the inserted range and the
        // empty-list test.
        val size = items.size
        items.addAll(list)
        // Appends report the new range only. For example, 20 items plus 10 new ones gives
        // notifyItemRangeInserted(20, 10). A first load or a refresh redraws everything.
        if (feed.needRefresh || size == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(size, list.size)
        }
    }

    override fun clearItems() {
        items.clear()
    }

    override fun getAllItems(): List<Content> {
        return items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // EndSectionContent is checked first, so it always maps to SECTION_END even if it also
        // matches a later branch.
        return when (item) {
            is EndSectionContent -> {
                CellItemType.SECTION_END.type
            }
            is AdContent -> {
                when (item) {
                    is BlankAdContent -> {
                        // Blank ad slots share the AD cell type. Whether the slot shows anything
                        // is decided later, at bind time.
                        CellItemType.AD.type
                    }
                    is PremiumAdContent -> {
                        CellItemType.AD_PREMIUM.type
                    }
                    else -> {
                        CellItemType.UNKNOWN.type
                    }
                }
            }
            is FeedContent -> {
                // An essential item always gets the wide cell, whatever its ContentType. For
                // example, an essential Youtube item maps to ARTICLE_WIDE, not YOUTUBE.
                if (item.isEssential) {
                    CellItemType.ARTICLE_WIDE.type
                } else {
                    when (item.type) {
                        ContentType.Article -> CellItemType.ARTICLE.type
                        ContentType.Youtube -> CellItemType.YOUTUBE.type
                        ContentType.Tweet -> CellItemType.TWEET.type
                        ContentType.Native -> CellItemType.NATIVE.type
                        ContentType.Unknown -> CellItemType.UNKNOWN.type
                    }
                }
            }
            else -> {
                // Any other Content, such as a non-end SectionContent, falls back to UNKNOWN.
                CellItemType.UNKNOWN.type
            }
        }
    }

    override fun getItem(position: Int): Content {
        return items[position]
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads are non-empty for partial updates, such as the READ payload sent by click. They
        // are passed through so that commonBindViewHolder can pick the item status.
        L.d("onBindViewHolder payloads: $payloads")
        val item = getItem(position)
        commonBindViewHolder(item, holder, payloads)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The full-bind path passes no payloads, so the item binds with ItemStatus.NORMAL.
        commonBindViewHolder(getItem(position), holder, mutableListOf())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val itemType = CellItemType.fromType(viewType)
        val viewHolder = viewHolderCreator.create(itemType, clickListener)
        // The listeners are set once, when the holder is created, so they read adapterPosition at
        // event time rather than capturing a position that goes stale after inserts or recycling.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!isClickable(SystemClock.elapsedRealtime())) {
                    return
                }
                val position = viewHolder.adapterPosition
                // NO_POSITION means the holder is no longer tied to a current adapter item, for
                // example while it is being removed, so the tap is ignored.
                if (position == androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    return
                }
                val item = getItem(position)
                click(position, item)
            }
        })
        viewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                val position = viewHolder.adapterPosition
                if (position == androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    // Returning true consumes the long press even when it is ignored, so it does
                    // not also fire as a normal click.
                    return true
                }
                val item = getItem(position)
                return longClick(position, item)
            }
        })

        return viewHolder
    }

    override fun commonBindViewHolder(content: Content, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, payloads: List<Any>) {
        // bind AD
        if (content is BlankAdContent) {
            // The ad is looked up by the holder's adapter position, so a slot shows whatever
            // MediationAdsManager holds for that index. A null result collapses the cell and
            // clears content.ad, which click then treats as nothing to open.
            val ad = MediationAdsManager.ad(holder.adapterPosition)
            if (ad == null) {
                content.ad = null
                (holder.itemView as FrameLayout).removeAllViews()
                holder.itemView.visibility = View.GONE
            } else {
                holder.itemView.visibility = View.VISIBLE
                // The ad takes the slot's date, so it can be dated like the items around it.
                ad.date = content.date
                content.ad = ad
            }
        }

        // This unchecked cast requires every holder from viewHolderCreator to be an
        // IndexViewHolder. The status passed to setData is the first payload when it is an
        // ItemStatus, and NORMAL otherwise.
        val viewHolder = holder as IndexViewHolder<Content>
        // set data
        viewHolder.setData(context, content, feed.tabId, payloads.firstOrNull() as? ItemStatus ?: ItemStatus.NORMAL)
        if (content is FeedContent) {
            (holder as? CellViewHolder)?.let {
                val itemType = CellItemType.fromType(holder.itemViewType)
                // The color condition depends on both the content and the cell type, so the same
                // item can be colored differently as a wide or a normal cell.
                val condition = IndexCellColorsCondition.create(content, itemType)
                it.changeComponentColors(context, content, feed.tabId.id, condition)
                it.changeTimeColor(context, content)
                // Cells in the Schedule tab have their time text hidden after coloring.
                if (feed.tabId.id == Tab.Schedule.id) {
                    it.invisibleTimeText()
                }
            }
        }
    }

    fun click(position: Int, content: Content) {
        if (position > itemCount) return
        // Taps on ListIndex and SectionContent items do nothing.
        when (content) {
            is ListIndex -> {
            }

            is SectionContent -> {
            }

            is BlankAdContent -> {
                val ad = content.ad
                // A null ad means the slot was collapsed at bind time, so nothing is logged or
                // opened.
                if (ad != null) {
                    AppLog.create(context).setCategory(AppLogEventUtils.Category.Ad).setName("click")
                        .setProperty("position", position)
                        .setAdPlace(AdPlace.INFEED)
                        .setAdType(ad.adType)
                        .setProperty("text", ad.title)
                        .setProperty("tab", feed.tabId.id)
                        .setProperty("placement_id", ad.placementId)
                        .setProperty("description", ad.description ?: "")
                        .setProperty("image_url", ad.thumbnailUrl)
                        .build()
                    // Only a FastAdContent opens its URL in a custom tab and reports the click to
                    // its underlying ad. Other ad kinds are logged but not opened.
                    when (ad) {
                        is FastAdContent -> {
                            CustomTabsHelper.openUrl(context, ad.url)
                            ad.ad.sendClick()
                        }

                        else -> {}
                    }
                }
            }

            else -> {
                // Any other content is opened by ContentOpenDispatcher. The cell is then rebound
                // with the READ payload only, rather than fully redrawn.
                ContentOpenDispatcher(context).open(content, feed.tabId.id)
                notifyItemChanged(position, ItemStatus.READ)
            }
        }
    }

    /**
     * Always returns true, so every long press is consumed, including ones on ads and section rows
     * that do nothing.
     */
    fun longClick(position: Int, content: Content): Boolean {
        if (position > itemCount) return true
        when (content) {
            is ListIndex -> {
            }

            is SectionContent -> {
            }

            is AdContent -> {
                // pass
            }

            is FeedContent -> {
                // If the converter returns null, the user sees the share-failure toast instead of
                // a share sheet.
                val appContent = AppContentConverter().create(content)
                if (appContent != null) {
                    val intent = ShareUtils.shareIntent(context, appContent as Shareable)
                    // The share sheet is started from the context cast to Activity, so sharing
                    // needs the adapter to be built with an Activity context. A null intent skips
                    // both the log and the share sheet, with no message.
                    if (intent != null) {
                        AppLog.create(context).setCategory(AppLogEventUtils.Category.Share).setName("share")
                            .setProperty("position", position)
                            .setProperty("placement", GAEventUtils.SharePosition.Home.name)
                            .setProperty("title", content.title)
                            .setProperty("url", content.url)
                            .setProperty("tab", feed.tabId.id)
                            .build()
                        (context as Activity).startActivityForResult(intent, Const.SHARE_REQUEST_CODE)
                    }
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.share_fail_text),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
        return true
    }

    override fun isEmpty(): Boolean = items.isEmpty()

}
