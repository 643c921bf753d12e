/*
 * Feeds a RecyclerView with a flat list of campaign content: section headers, banners and runs of
 * feed articles. getItemViewType classifies each item by its class and, for feed articles, by
 * whether the item before it is also a feed article. The resulting CampaignItemType code is what
 * onCreateViewHolder maps back to a layout and holder. Binding hands the holder the item, the
 * feed's tab and an optional ItemStatus payload. Clicks are checked with isClickable, then routed
 * by click: section items are ignored, banners are logged and opened by URL, and other content is
 * opened and its row redrawn as READ.
 */
package jp.welverix.adapter.feed

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.cell.index.CampaignBannerContentViewHolder
import jp.welverix.cell.index.CampaignContentViewHolder
import jp.welverix.cell.index.CampaignHeaderViewHolder
import jp.welverix.cell.index.CellViewHolder
import jp.welverix.cell.index.IndexViewHolder
import jp.welverix.cell.index.ItemStatus
import jp.welverix.cell.setting.FollowClickListener
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.model.content.CampaignBannerContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.section.CampaignHeaderSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.L
import jp.welverix.views.ClickableInterface

class CampaignContentsAdapter(
    private val context: Context,
    private val feed: MultiFeed,
    private val items: ArrayList<Content>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ContentsAdapterInterface<Content>,
    ClickableInterface,
    FollowClickListener {
    /**
     * Starts at the adapter's creation time; it is the state that isClickable from
     * ClickableInterface works with.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null root means each layout's own root layout_ attributes are not
        // applied; RecyclerView supplies params from its layout manager instead.
        val inflater = LayoutInflater.from(context)
        val itemType = CampaignItemType.fromType(viewType)
        val holder = when (itemType) {
            CampaignItemType.Header -> CampaignHeaderViewHolder(
                inflater.inflate(
                    R.layout.list_item_campaign_header,
                    null
                )
            )
            CampaignItemType.Banner -> CampaignBannerContentViewHolder(
                inflater.inflate(
                    R.layout.list_item_campaign_banner,
                    null
                )
            )
            // All four feed variants share one layout, and the holder is given itemType to tell
            // them apart.
            CampaignItemType.Feed,
            CampaignItemType.FeedStart,
            CampaignItemType.FeedEnd,
            CampaignItemType.FeedRound,
            -> CampaignContentViewHolder(
                inflater.inflate(
                    R.layout.list_item_campaign_article,
                    null
                ), itemType
            )
        }
        // The listener is set once per holder, so it reads adapterPosition at click time rather
        // than capturing a bind position; NO_POSITION means the holder was removed or the data
        // changed before the next layout.
        holder.itemView.setOnClickListener {
            if (!isClickable(SystemClock.elapsedRealtime())) {
                return@setOnClickListener
            }
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = getItem(position)
            click(position, item)
        }

        return holder
    }

    /**
     * The payload-less bind passes an empty list, so status falls back to NORMAL.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        commonBindViewHolder(getItem(position), holder, ArrayList<Any>())
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        L.d("onBindViewHolder payloads: $payloads")
        commonBindViewHolder(getItem(position), holder, payloads)
    }

    override fun commonBindViewHolder(
        data: Content,
        holder: RecyclerView.ViewHolder, payloads: List<Any>
    ) {
        // The cast assumes every holder built in onCreateViewHolder is an IndexViewHolder; one
        // that isn't throws ClassCastException here.
        val indexViewHolder = holder as IndexViewHolder<Content>
        val newsTab: NewsTab = feed.newsTab
        // Only the first payload is read, and only if it is an ItemStatus; click sends READ this
        // way, and a full rebind gets NORMAL.
        val status = payloads.firstOrNull() as? ItemStatus

        indexViewHolder.setData(context, data, newsTab, status ?: ItemStatus.NORMAL)

        if (data is FeedContent) {
            val cellViewHolder = holder as? CellViewHolder ?: return
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only these three Content types have a cell here; any other one throws.
        val itemType = when (getItem(position)) {
            is CampaignHeaderSectionContent -> {
                CampaignItemType.Header
            }
            is CampaignBannerContent -> {
                CampaignItemType.Banner
            }
            is FeedContent -> {
                // Consecutive feed items are grouped so their corners can be drawn as one block
                val isLastItem = position == itemCount - 1
                // getOrNull gives null at position 0, which takes the else branch. Example:
                // [Header, Feed, Feed, Feed] yields Header, FeedStart, Feed, FeedEnd; a lone feed
                // item at the end after a banner yields FeedRound.
                val previousItem = items.getOrNull(position - 1)
                when (previousItem) {
                    is FeedContent -> {
                        if (isLastItem) {
                            CampaignItemType.FeedEnd
                        } else {
                            CampaignItemType.Feed
                        }
                    }
                    else -> {
                        if (isLastItem) {
                            CampaignItemType.FeedRound
                        } else {
                            CampaignItemType.FeedStart
                        }
                    }
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // onCreateViewHolder receives this int and turns it back with fromType.
        return itemType.type
    }

    override fun getItem(position: Int): Content {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the backing list itself, so a caller's changes to it send no notify calls.
     */
    override fun getAllItems(): MutableList<Content> {
        return items
    }

    /**
     * Clears without notifying; the caller has to refresh the view, for example with
     * notifyDataSetChanged.
     */
    override fun clearItems() {
        items.clear()
    }

    override fun addAllItems(newItems: List<Content>) {
        // Captured before addAll so it is the old size. Example: 5 items plus 3 new gives
        // notifyItemRangeInserted(5, 3); with needRefresh set, everything is rebound instead.
        val lastIndex = items.size
        items.addAll(newItems)
        if (feed.needRefresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(lastIndex, newItems.size)
        }
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    fun click(position: Int, content: Content) {
        if (position > itemCount) {
            L.e("position$position is over itemCount$itemCount")
            return
        }
        // Section items open nothing, log nothing and are not redrawn.
        if (content is SectionContent) {
            L.d("sectionContent: ${content::class.java.simpleName}")
            return
        }
        // Logs a banner_click event with the banner text, the content id under "tab" and the URL,
        // then opens the URL; the row is not marked read.
        if (content is CampaignBannerContent) {
            AppLog.create(context)
                .setCategory(AppLogEventUtils.Category.Campaign)
                .setName("banner_click")
                .setProperty("text", content.banner.text)
                .setProperty("tab", content.id)
                .setProperty("url", content.banner.url)
                .build()

            CustomTabsHelper.openUrl(context, content.banner.url)
            return
        }

        // Other content opens with the tab id, and the row is rebound with the READ payload, so
        // only its status is redrawn.
        ContentOpenDispatcher(context).open(content, feed.newsTab.id)
        notifyItemChanged(position, ItemStatus.READ)
    }
}
