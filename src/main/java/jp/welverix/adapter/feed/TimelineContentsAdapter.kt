/*
 * Turns one tab's list of contents into RecyclerView cells: it picks a cell kind for each item,
 * binds data and in-feed ads, and handles taps and long presses. New items arrive through
 * addAllItems. getItemViewType maps each Content to a CellItemType code, onCreateViewHolder builds
 * holders through viewHolderCreator and attaches click handlers, and commonBindViewHolder fills
 * them. A tap opens the content or ad and redraws the row with a READ payload; a long press shares
 * a feed article. The items list passed to the constructor is mutated in place, so the caller sees
 * the same additions and clears.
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
import jp.welverix.activity.SettingsActivity
import jp.welverix.cell.index.CellViewHolder
import jp.welverix.cell.index.IndexCellColorsCondition
import jp.welverix.cell.index.IndexViewHolder
import jp.welverix.cell.index.ItemStatus
import jp.welverix.cell.setting.FollowClickListener
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.logic.content.AppContentConverter
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.logic.topics.NewsTabPushSubscribeManager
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
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.Shareable
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.LocationSectionContent
import jp.welverix.model.content.section.MediaFollowSectionContent
import jp.welverix.model.content.section.MediaHeaderSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.L
import jp.welverix.util.ShareUtils
import jp.welverix.views.ClickableInterface

class TimelineContentsAdapter(
    internal val context: Context,
    internal val feed: MultiFeed,
    private val items: ArrayList<Content>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ContentsAdapterInterface<Content>,
    ClickableInterface,
    FollowClickListener
{
    // Starts at the time since boot when the adapter is built; ClickableInterface's isClickable
    // receives the current time from each tap in onCreateViewHolder.
    override var lastClickTime = SystemClock.elapsedRealtime()

    override fun getItemCount() = items.size
    override fun isEmpty() = items.isEmpty()
    override fun getItem(position: Int) = items[position]
    override fun getAllItems(): List<Content> = items

    override fun addAllItems(list: List<Content>) {
        // The size is captured before addAll so the inserted range starts at the old end; for
        // example, 10 items plus 5 new ones gives notifyItemRangeInserted(10, 5).
        val startPosition = items.size
        items.addAll(list)
        // When the feed needs a refresh, every row is rebound instead of only the appended range.
        if (feed.needRefresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(startPosition, list.size)
        }
    }

    // Empties the list in place without any notify call, so rows on screen change only after a
    // later notification.
    override fun clearItems() {
        items.clear()
    }

    // Anonymous subclass used only by onCreateViewHolder to build holders from a CellItemType.
    private val viewHolderCreator = object : ViewHolderCreator<CellItemType>(context) {}

    // Branch order matters: section and ad subtypes are matched before FeedContent, and an ad that
    // is neither blank nor premium falls to UNKNOWN.
    override fun getItemViewType(position: Int): Int {
        return with(getItem(position)) {
            when (this) {
                is EndSectionContent -> CellItemType.SECTION_END.type
                is LocationSectionContent -> CellItemType.SECTION_LOCATION.type
                is AdContent -> when (this) {
                    is BlankAdContent -> CellItemType.AD.type
                    is PremiumAdContent -> CellItemType.AD_PREMIUM.type
                    else -> CellItemType.UNKNOWN.type
                }
                is FeedContent -> {
                    // An essential feed item always gets the wide article cell, whatever its
                    // ContentType; return@with leaves the with block before the type switch.
                    if (isEssential) {
                        return@with CellItemType.ARTICLE_WIDE.type
                    }
                    when (type) {
                        ContentType.Article -> CellItemType.ARTICLE.type
                        ContentType.Tweet -> CellItemType.TWEET.type
                        ContentType.Youtube -> CellItemType.YOUTUBE.type
                        ContentType.Native -> CellItemType.NATIVE.type
                        ContentType.Unknown -> CellItemType.UNKNOWN.type
                    }
                }
                is MediaHeaderSectionContent -> CellItemType.MEDIA_HEADER.type
                is MediaFollowSectionContent -> CellItemType.MEDIA_FOLLOW.type
                else -> CellItemType.UNKNOWN.type
            }
        }
    }

    // Passed to every holder by viewHolderCreator.create; a holder calls it with its own action
    // type and row position. Only LOCATION and MEDIA_FOLLOW act, and every other type is ignored.
    private val clickListener = { type: CellViewType, position: Int ->
        L.d("TimelineContentsAdapter click type: $type, position: $position")
        when (type) {
            CellViewType.LOCATION -> {
                AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Area)
                    .setName("transition")
                    .setProperty("from", "area_tab")
                    .build()
                // Opens the area preference screen for a result under AREA_CHANGE_REQUEST_CODE;
                // the cast requires the context to be an Activity.
                val intent = SettingsActivity.makeIntent(context, R.id.pref_area)
                (context as Activity).startActivityForResult(intent, Const.AREA_CHANGE_REQUEST_CODE)
            }
            // The lambda runs as the callback of FollowClickListener's changeFollowStatus; it
            // refreshes the follow row and then logs a follow event with the tab id and its
            // autoDisplay flag.
            CellViewType.MEDIA_FOLLOW -> changeFollowStatus(context, feed.newsTab) {
                updateMediaFollow(position)
                // on follow
                AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Media)
                    .setName("follow")
                    .setProperty("placement", "feed")
                    .setProperty("tab", feed.newsTab.id)
                    .setProperty("auto_display", feed.newsTab.autoDisplay)
                    .build()
            }
            else -> {
            }
        }
    }

    // Passes the negation of autoDisplay to ensureFollowSubscribe, redraws the tapped row, and
    // sets RESULT_OK when the context is an Activity.
    internal fun updateMediaFollow(position: Int) {
        NewsTabPushSubscribeManager(context).ensureFollowSubscribe(feed.newsTab, !feed.newsTab.autoDisplay)
        notifyItemChanged(position)
        if (context is Activity) context.setResult(Activity.RESULT_OK)
    }

    // The stored view type code is turned back into a CellItemType so the creator can build the
    // matching holder, which then gets the shared clickListener.
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val cellViewType = CellItemType.fromType(type)
        return viewHolderCreator.create(cellViewType, clickListener).apply {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isClickable(SystemClock.elapsedRealtime())) return
                    // The position is read when the tap happens, because rows can move after
                    // binding; NO_POSITION means the holder no longer maps to a row.
                    val position = adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    val content = getItem(position)
                    click(position, content)
                }
            })
            // The long-press handler returns true even when it drops the event, so the press never
            // falls through to the plain click.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val position = adapterPosition
                    if (position == RecyclerView.NO_POSITION) return true
                    val content = getItem(position)
                    return longClick(position, content)
                }
            })
        }
    }

    // Tap handling. A position greater than itemCount is only logged; list indexes and section
    // rows are logged as errors rather than opened.
    fun click(position: Int, content: Content) {
        if (position > itemCount) {
            L.e("content $content position: $position")
            return
        }
        when(content) {
            is ListIndex -> L.e("TimeLineContentsAdapter content is ListIndex $position")
            is SectionContent -> L.e("click list content error")
            is BlankAdContent -> {
                // Acts only if commonBindViewHolder attached an ad to this slot; a slot left
                // without an ad does nothing on tap.
                content.ad?.let {
                    AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("click")
                        .setProperty("position", position)
                        .setAdPlace(AdPlace.INFEED)
                        .setAdType(it.adType)
                        .setProperty("text", it.title)
                        .setProperty("tab", feed.newsTab.id)
                        .setProperty("placement_id", it.placementId)
                        .setProperty("description", it.description ?: "")
                        .setProperty("image_url", it.thumbnailUrl)
                        .build()

                    L.d("ad click is none premium")

                    // Only a FastAdContent opens its URL in a custom tab and reports the click to
                    // its ad; other ad kinds are only logged.
                    if (it is FastAdContent) {
                        L.d("ad click url: ${it.url}")
                        CustomTabsHelper.openUrl(context, it.url)
                        it.ad.sendClick()
                    }
                }
            }
            else -> {
                ContentOpenDispatcher(context).open(content, feed.newsTab.id)
                // The READ payload makes RecyclerView take the payload bind path, so the row is
                // redrawn as read without a full rebind.
                notifyItemChanged(position, ItemStatus.READ)
            }
        }
    }

    // Always returns true. Ad rows are ignored, and only FeedContent can be shared.
    fun longClick(position: Int, content: Content): Boolean {
        if (position > itemCount) {
            L.e("content $content position: $position")
            return true
        }
        when (content) {
            is ListIndex -> L.e("content is ListIndex $position")
            is SectionContent -> L.e("long click list content error")
            is AdContent -> { /* is ad seat do none */ }
            is FeedContent -> {
                val appContent = AppContentConverter().create(content)
                // The converter returns null for content it cannot turn into an app content, and
                // the user is then shown the share-failure toast.
                if (appContent == null) {
                    val resources = context.resources
                    Toast.makeText(context, resources.getString(R.string.share_fail_text), Toast.LENGTH_SHORT).show()
                } else {
                    //content to view shared
                    val intent = ShareUtils.shareIntent(context, appContent as Shareable)
                    // A null share intent ends the press silently, without a log or a toast.
                    if (intent != null) {
                        AppLog.create(context)
                            .setCategory(AppLogEventUtils.Category.Share)
                            .setName("share")
                            .setProperty("position", position)
                            .setProperty("placement", GAEventUtils.SharePosition.Home.name)
                            .setProperty("title", content.title)
                            .setProperty("url", content.url)
                            .setProperty("tab", feed.newsTab.id)
                            .build()
                        (context as Activity).startActivityForResult(intent, Const.SHARE_REQUEST_CODE)
                    }
                }
            }
        }
        return true
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A full bind passes an empty payload list, so the status passed to setData falls back to
        // ItemStatus.NORMAL.
        commonBindViewHolder(getItem(position), holder, ArrayList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        L.d("onBindViewHolder payloads: $payloads")
        val content = getItem(position)
        commonBindViewHolder(content, holder, payloads)
    }

    // Shared bind. The holder is cast to IndexViewHolder, and the status it gets is the first
    // payload if that is an ItemStatus, otherwise NORMAL.
    override fun commonBindViewHolder(content: Content, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        if (content is BlankAdContent) {
            // Attach the mediated ad for this position, or hide the cell when none is available
            val ad = MediationAdsManager.ad(holder.adapterPosition)
            // With no ad, the cleared content.ad also makes later taps on this slot do nothing,
            // and the emptied cell is hidden with GONE.
            if (ad == null) {
                content.ad = null
                (holder.itemView as FrameLayout).removeAllViews()
                holder.itemView.visibility = View.GONE
            } else {
                // Visibility is set back to VISIBLE because a recycled holder may have been hidden
                // for an earlier empty slot.
                holder.itemView.visibility = View.VISIBLE
                // The slot's date is copied onto the ad before the ad is attached to the content.
                ad.date = content.date
                content.ad = ad
            }
        }

        (holder as IndexViewHolder<Content>).setData(context, content, feed.newsTab, payloads.firstOrNull() as? ItemStatus ?: ItemStatus.NORMAL)
        if (content is FeedContent) {
            // Only CellViewHolder cells take component colors
            (holder as? CellViewHolder)?.let {
                // The item type is recovered from the holder's view type, so the colors follow the
                // same mapping as getItemViewType, including ARTICLE_WIDE for essential items.
                val itemType = CellItemType.fromType(holder.itemViewType)
                val colors = IndexCellColorsCondition.create(content, itemType)
                it.changeComponentColors(context, content, feed.newsTab.id, colors)
            }
        }
    }

    // Calls ClickableInterface's own implementation of isClickable.
    override fun isClickable(now: Long) = super<ClickableInterface>.isClickable(now)
    // Calls FollowClickListener's own implementation; clickListener uses it for MEDIA_FOLLOW taps.
    override fun changeFollowStatus(context: Context, newsTab: NewsTab, callback: () -> Unit) = super<FollowClickListener>.changeFollowStatus(context, newsTab, callback)
}
