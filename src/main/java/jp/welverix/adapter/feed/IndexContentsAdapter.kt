/*
 * Backs a RecyclerView with a mixed list of content for one feed tab. It maps each item's runtime
 * class to a cell view type, builds one holder per type and binds it with an optional ItemStatus
 * payload. Blank ad slots are filled from MediationAdsManager by position, and feed cells are
 * recolored. Taps open content, log and open ads, or are ignored for index and section rows; long
 * presses log a share and start a share intent. The adapter mutates the caller's items list in
 * place and keeps the RecyclerView it is attached to.
 */
package jp.welverix.adapter.feed

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.activity.ModalNativeContentActivity
import jp.welverix.activity.SettingsActivity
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
import jp.welverix.model.content.BreakingFeedContent
import jp.welverix.model.content.CampaignParentFeedContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.Shareable
import jp.welverix.model.content.TrainNativeAppContent
import jp.welverix.model.content.TrendFeedContent
import jp.welverix.model.content.Warning
import jp.welverix.model.content.WarningCell
import jp.welverix.model.content.WarningContent
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.content.section.BreakingSectionContent
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.L
import jp.welverix.util.ShareUtils
import jp.welverix.views.ClickableInterface

/**
 * items is the caller's own ArrayList, changed in place by addAllItems and clearItems. context is
 * cast to Activity wherever a result-returning activity is started, so it must be one.
 */
class IndexContentsAdapter(val context: Context, val feed: MultiFeed, val items: ArrayList<Content>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ContentsAdapterInterface<Content>, ClickableInterface {

    /**
     * Seeded with elapsedRealtime at construction, the same clock the tap listener passes to
     * isClickable from ClickableInterface.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView; while null,
     * clearItems skips its view-pool changes.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Both onBindViewHolder overloads end here. Only the first payload is read as an ItemStatus,
     * falling back to NORMAL, so notifyItemChanged(position, ItemStatus.READ) from click rebinds
     * that row as READ.
     */
    override fun commonBindViewHolder(content: Content, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        if (content is BlankAdContent) {
            // The ad is looked up by the holder's adapter position, so a slot shows whatever the
            // ads manager holds for that index; with none, the slot is emptied and hidden.
            val ad = MediationAdsManager.ad(holder.getAdapterPosition())
            if (ad == null) {
                // Clearing the ad here makes click return early for this slot, since it has
                // nothing to open or log.
                content.ad = null
                (holder.itemView as FrameLayout).removeAllViews()
                holder.itemView.visibility = View.GONE
            } else {
                holder.itemView.visibility = View.VISIBLE
                // The fetched ad takes the placeholder's date before being attached to it.
                ad.date = content.date
                content.ad = ad
            }
        }

        (holder as IndexViewHolder<Content>).setData(context, content, feed.newsTab, payloads.firstOrNull() as? ItemStatus ?: ItemStatus.NORMAL)
        // Only FeedContent goes on to the color step below; every other content is done after
        // setData.
        if (content !is FeedContent) return

        (holder as? CellViewHolder)?.let {
            // The holder's own view type is mapped back to a CellItemType so the color condition
            // can depend on the cell layout as well as the content.
            val type = CellItemType.fromType(it.getItemViewType())
            val colors = IndexCellColorsCondition.create(content, type)
            it.changeComponentColors(context, content, feed.newsTab.id, colors)
        }
    }

    /**
     * Passed to every holder through viewHolderCreator, which reports which kind of sub-view was
     * tapped. LOCATION logs a transition and opens area settings with AREA_CHANGE_REQUEST_CODE, so
     * the hosting Activity receives the result. TREND opens the schedule modal with the modal
     * animations; other types do nothing.
     */
    private val clickListener: (CellViewType, Int) -> Unit = ({ viewType, position: Int ->
        L.d("IndexContentsAdapter click type: ${viewType}, position: ${position}")
        when (viewType) {
            CellViewType.LOCATION -> {
                AppLog.create(context).setCategory(AppLogEventUtils.Category.Area)
                        .setName("transition").setProperty("from", "index_tab")
                        .build()
                (context as Activity).startActivityForResult(SettingsActivity.makeIntent(context, R.id.pref_area), Const.AREA_CHANGE_REQUEST_CODE)
            }
            CellViewType.TREND -> {
                context.startActivity(ModalNativeContentActivity.createIntent(context, Tab.Schedule.id), ActivityOptions.makeCustomAnimation(context, R.anim.modal_open_enter, R.anim.modal_open_exit).toBundle())
            }
            else -> Unit
        }
    })

    override fun isEmpty() = items.isEmpty()

    override fun getAllItems() = items

    /**
     * A full refresh is used when the feed asks for one or the list was empty; otherwise only the
     * appended range is announced. Example: 20 items plus 10 new without needRefresh gives
     * notifyItemRangeInserted(20, 10).
     */
    override fun addAllItems(list: List<Content>) {
        L.d("currentPage: ${feed.currentPage}, needRefresh: ${feed.needRefresh}, contentUrls: ${list.size}, allItems size前: ${items.size}")
        val currentSize = items.size
        items.addAll(list)
        if (feed.needRefresh || currentSize == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(currentSize, list.size)
        }
    }

    override fun clearItems() {
        items.clear()

        // Lowering the campaign pool size to 0 drops any pooled campaign holders, and raising it
        // back to 1 lets one be kept again, so the next campaign cell gets a newly created holder.
        recyclerView?.recycledViewPool?.apply {
            setMaxRecycledViews(CellItemType.CAMPAIGN.type, 0)
        }

        recyclerView?.recycledViewPool?.apply {
            setMaxRecycledViews(CellItemType.CAMPAIGN.type, 1)
        }
    }

    /**
     * Always returns true, so every long press counts as handled even when nothing is shared. Only
     * FeedContent and WarningContent reach the share step.
     */
    fun longClick(position: Int, content: Content): Boolean {
        if (position > itemCount) {
            L.e("long click. position is bigger than itemCount. now position: ${position}, item count: ${itemCount}")
            return true
        }

        when (content) {
            is ListIndex -> {
                L.d("IndexContentsAdapter click Index Item")
                return true
            }
            is SectionContent -> {
                // when you click section, don't send event.
                L.d("IndexContentsAdapter long click section item")
                return true
            }
            is AdContent -> {
                return true
            }
            is FeedContent, is WarningContent -> {
            }

            else -> return true
        }

        // A null conversion, non-Shareable content or a null share intent each end the long press
        // without logging.
        val appContent = AppContentConverter().create(content) ?: return true
        if (appContent !is Shareable) return true
        val shareIntent = ShareUtils.shareIntent(context, appContent) ?: return true
        // The logged title is train name plus status for train content; the logged url is the web
        // url for web content, otherwise an app-scheme link built from the uid.
        AppLog.create(context)
                .setCategory(AppLogEventUtils.Category.Share)
                .setName("share")
                .setProperty("position", position)
                .setProperty("placement", GAEventUtils.SharePosition.Home.name)
                .setProperty("title", if (appContent is TrainNativeAppContent) "${appContent.trainName} ${appContent.trainStatus}" else appContent.title)
                .setProperty("url", if (appContent is WebAppContent) appContent.url else "welverix://article/${appContent.uid}")
                .setProperty("tab", feed.newsTab.id)
                .build()
        (context as Activity).startActivityForResult(shareIntent, Const.SHARE_REQUEST_CODE)
        return true
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val content = getItem(position)
        commonBindViewHolder(content, holder, payloads)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = getItem(position)
        commonBindViewHolder(content, holder, ArrayList())
    }

    /**
     * The listeners read the adapter position when the event fires, not when the holder is
     * created, because one holder is rebound to many positions. NO_POSITION, for a removed item or
     * a pending layout, is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = CellItemType.fromType(viewType)
        val holder = viewHolderCreator.create(type, clickListener)
        L.v("index onCreateViewHolder: ${type.type}")
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Taps rejected by isClickable are dropped before the position is read.
                if (!isClickable(SystemClock.elapsedRealtime())) return

                val position = holder.getAdapterPosition()
                if (position == RecyclerView.NO_POSITION) return

                val content = getItem(position)
                click(position, content)
            }
        })

        // Returns true on NO_POSITION too, so a long press on a stale holder is still consumed.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                val position = holder.getAdapterPosition()
                if (position == RecyclerView.NO_POSITION) return true
                val content = getItem(position)
                return longClick(position, content)
            }
        })
        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * An anonymous subclass of ViewHolderCreator bound to this context; onCreateViewHolder asks it
     * for a holder of each CellItemType, handing it clickListener.
     */
    private val viewHolderCreator = object : ViewHolderCreator<CellItemType>(context) {}

    override fun getItem(position: Int) = items[position]

    override fun getItemCount() = items.size

    /**
     * Branches are tested top to bottom, so content matching an earlier type takes that cell even
     * if it is also a later type such as FeedContent. Ad types other than blank and premium fall
     * back to UNKNOWN.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is BreakingSectionContent -> CellItemType.SECTION_BREAKING.type
            is BreakingFeedContent -> CellItemType.BREAKING.type
            is LocationSectionContent -> CellItemType.SECTION_LOCATION.type
            is HeaderSectionContent -> CellItemType.SECTION_HEADER.type
            is EndSectionContent -> CellItemType.SECTION_END.type
            is FooterSectionContent -> CellItemType.SECTION_FOOTER.type
            is AdContent -> when (item) {
                is BlankAdContent -> CellItemType.AD.type
                is PremiumAdContent -> CellItemType.AD_PREMIUM.type
                else -> CellItemType.UNKNOWN.type
            }
            is WarningCell -> when (item.warning) {
                Warning.Level1 -> CellItemType.WARNING_LV1.type
                Warning.Level2 -> CellItemType.WARNING_LV2.type
                Warning.Level3 -> CellItemType.WARNING_LV3.type
                // A warning of unknown level gets the UNKNOWN cell, not a warning cell.
                Warning.Unknown -> CellItemType.UNKNOWN.type
            }
            is CampaignParentFeedContent -> CellItemType.CAMPAIGN.type
            is TrendFeedContent -> CellItemType.TREND.type
            is FeedContent -> {
                // Essential feed items always use the wide article cell, whatever their content
                // type.
                if (item.isEssential) return CellItemType.ARTICLE_WIDE.type
                when (item.type) {
                    ContentType.Article -> CellItemType.ARTICLE.type
                    ContentType.Tweet -> CellItemType.TWEET.type
                    ContentType.Youtube -> CellItemType.YOUTUBE.type
                    ContentType.Native -> CellItemType.NATIVE.type
                    ContentType.Unknown -> CellItemType.UNKNOWN.type
                }
            }
            else -> CellItemType.UNKNOWN.type
        }
    }

    /**
     * Index, section and campaign parent rows are ignored. Blank ad slots log the click and open
     * only FastAdContent. Everything else is opened and then rebound as read.
     */
    fun click(position: Int, content: Content) {
        if (position > itemCount) {
            L.e("click: position is bigger than itemCount. now position: ${position}, item count: ${itemCount}")
            return
        }

        when (content) {
            is ListIndex -> {
                L.w("click: Index Item")
                return
            }
            is SectionContent -> {
                // when you click section, don't send event.
                L.w("click: section item")
                return
            }
            is CampaignParentFeedContent -> {
                L.w("click: campaign parent feed content")
                return
            }
            is BlankAdContent -> {
                // A slot with no ad, cleared during binding, returns before anything is logged.
                val ad = content.ad ?: return
                AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("click")
                        .setProperty("position", position)
                        .setAdPlace(AdPlace.INFEED)
                        .setAdType(ad.adType)
                        .setProperty("text", ad.title)
                        .setProperty("tab", feed.newsTab.id)
                        .setProperty("placement_id", ad.placementId)
                        .setProperty("description", ad.description ?: "")
                        .setProperty("image_url", ad.thumbnailUrl)
                        .build()
                L.d("ad click")
                // Only FastAdContent is opened; other ad types are logged above but nothing is
                // opened.
                when (ad) {
                    is FastAdContent -> {
                        L.d("click: fast ad. ${ad.url}")
                        CustomTabsHelper.openUrl(context, ad.url)
                        // The click is reported to the ad after its url has been handed to the
                        // custom tab.
                        ad.ad.sendClick()
                    }
                }
            }
            else -> {
                ContentOpenDispatcher(context).open(content, feed.newsTab.id)
                // The READ payload triggers a partial rebind, which commonBindViewHolder passes to
                // setData as the item status.
                notifyItemChanged(position, ItemStatus.READ)
            }
        }
    }
}
