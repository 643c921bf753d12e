/*
 * Feeds a RecyclerView from a mutable list of feed contents: each item gets a cell layout, each
 * cell is bound to its item, and taps and long presses are routed back to this adapter.
 * getItemViewType maps each content's class, and for feed items its essential flag and
 * ContentType, to a CellItemType code. onCreateViewHolder turns that code back into a holder with
 * click listeners attached, and commonBindViewHolder fills the holder. A tap is handled only when
 * isClickable accepts the current time. It then either logs an ad click or opens the content and
 * rebinds the row with the READ payload, while a long press shares feed content. Ad rows get their
 * creative from MediationAdsManager at bind time.
 */
package jp.welverix.adapter.feed

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.activity.ModalNativeContentActivity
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
import jp.welverix.model.content.AppContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.FollowUpContent
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.content.Shareable
import jp.welverix.model.content.section.EndSectionContent
import jp.welverix.model.content.section.FooterSectionContent
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.content.section.SubHeaderSectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils
import jp.welverix.views.ClickableInterface

/**
 * 速報コンテンツのアダプター
 */
class BreakingContentsAdapter(private val context: Context,
                              private val feed: SingleFeed,
                              private val items: ArrayList<Content>)
		: RecyclerView.Adapter<RecyclerView.ViewHolder>(), ContentsAdapterInterface<Content>,
		ClickableInterface, DateColorChanger {

	/**
	 * Seeded from the monotonic elapsedRealtime clock at construction. This is the same clock the
	 * item click listener passes to isClickable, so the two values can be compared.
	 */
	override var lastClickTime = SystemClock.elapsedRealtime()

	/**
	 * A single creator serves every onCreateViewHolder call and hands clickListener to each
	 * holder, so button taps inside a cell come back to this adapter.
	 */
	private val viewHolderCreator = object : ViewHolderCreator<CellItemType>(context) {}

	override fun addAllItems(new: List<Content>) {
		// Read before addAll so it marks where the new rows begin. For example, with 10 existing
		// items and 5 new ones, notifyItemRangeInserted(10, 5) is sent.
		val oldItemCount = items.size
		items.addAll(new)

		// TODO 更新時ちらつき調整
		if (feed.needRefresh || oldItemCount == 0) {
			// A full refresh is used when the feed asks for one, or when the list was empty before
			// the add.
			notifyDataSetChanged()
		} else {
			notifyItemRangeInserted(oldItemCount, new.size)
		}
	}

	/**
	 * アイテムを全削除する
	 */
	override fun clearItems() {
		// No notification is sent here. A following addAllItems sees oldItemCount 0 and calls
		// notifyDataSetChanged, which redraws the list.
		items.clear()
	}

	/**
	 * Handles taps on parts of a cell, keyed by CellViewType. position is the adapter index the
	 * holder reports, and any other type does nothing.
	 */
	private val clickListener: (CellViewType, Int) -> Unit = { type, position ->
		when (type) {
			CellViewType.PUSH_HISTORY -> {
				// プッシュ履歴へ遷移
				val intent = ModalNativeContentActivity.createIntent(context, Tab.PushHistory.id)
				context.startActivity(
						intent,
						ActivityOptions.makeCustomAnimation(context, R.anim.modal_open_enter, R.anim.modal_open_exit).toBundle()
				)
			}
			// Acts only when the row holds a FeedContent. A native item is logged under the custom
			// article scheme plus its uid, and any other item under its web url.
			CellViewType.FOLLOW_UP -> {
				(getItem(position) as? FeedContent)?.let { content ->
					AppLog.create(context)
							.setCategory(AppLogEventUtils.Category.Feed)
							.setName("follow_up_click")
							.setProperty("tab", feed.tabId.id)
							.setProperty("position", position)
							.setProperty("url", if (content.isNative) "welverix://article/" + content.uid else content.url)
							.build()
					// The read-marked copy, not the original content, is what opens in
					// NativeContentActivity.
					val alreadyReadContent = FollowUpContent.createAlreadyReadContent(context, content)
					val intent = NativeContentActivity.createIntent(context, alreadyReadContent)
					context.startActivity(intent)
				}
			}
			else -> {
			}
		}
	}

	override fun getAllItems(): List<Content> = items

	override fun getItem(position: Int): Content = items[position]

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder decodes these integer codes again with CellItemType.fromType, so both
        // sides must use the same enum. An AdContent that is neither blank nor premium falls to
        // UNKNOWN.
        return when (getItem(position)) {
            is HeaderSectionContent -> CellItemType.SECTION_HEADER.type
            is SubHeaderSectionContent -> CellItemType.SECTION_SUB_HEADER.type
            is EndSectionContent -> CellItemType.SECTION_END.type
            is FooterSectionContent -> CellItemType.SECTION_FOOTER.type
            is AdContent -> when (getItem(position)) {
                is BlankAdContent -> CellItemType.AD.type
                is PremiumAdContent -> CellItemType.AD_PREMIUM.type
                else -> CellItemType.UNKNOWN.type
            }
            is FeedContent -> {
                val content = getItem(position) as FeedContent
                // An essential item always gets the wide article cell, whatever its ContentType.
                if (content.isEssential) {
                    CellItemType.ARTICLE_WIDE.type
                } else {
                    when (content.type) {
                        ContentType.Article -> CellItemType.ARTICLE.type
                        ContentType.Tweet -> CellItemType.TWEET.type
                        ContentType.Youtube -> CellItemType.YOUTUBE.type
                        ContentType.Native -> CellItemType.NATIVE.type
                        ContentType.Unknown -> CellItemType.UNKNOWN.type
                    }
                }
            }
            else -> CellItemType.UNKNOWN.type
        }
    }

	override fun isEmpty(): Boolean {
		return items.isEmpty()
	}

	/**
	 * Click
	 */
	fun click(position: Int, content: Content) {
		if (position > itemCount) {
			return
		}
		// ListIndex and section rows ignore taps. Blank ad rows log the click and return without
		// being marked read. Only FastAdContent also opens its url in a custom tab and reports the
		// click to its ad. Every other content falls through to be opened.
		when (content) {
			is ListIndex -> {
				return
			}
			is SectionContent -> {
				return
			}
			is BlankAdContent -> {
				(content.ad)?.let { ad ->
					AppLog.create(context)
							.setCategory(AppLogEventUtils.Category.Ad)
							.setName("click")
							.setProperty("position", position)
							.setAdPlace(AdPlace.INFEED)
							.setAdType(ad.adType)
							.setProperty("text", ad.title)
							.setProperty("tab", feed.tabId.id)
							.setProperty("placement_id", ad.placementId)
							.setProperty("description", ad.description ?: "")
							.setProperty("image_url", ad.thumbnailUrl)
							.build()
					if (ad is FastAdContent) {
						CustomTabsHelper.openUrl(context, ad.url)
						ad.ad.sendClick()
					}
				}
				return
			}
			else -> {
			}
		}

		// After the content opens, the row is rebound with only the READ payload, which
		// commonBindViewHolder passes to setData as the item status.
		ContentOpenDispatcher(context).open(content, feed.tabId.id)
		notifyItemChanged(position, ItemStatus.READ)
	}

	/**
	 * Long Press
	 */
	fun longClick(position: Int, content: Content): Boolean {
		// Every path returns true, so the long press is always consumed and no tap follows it.
		if (position > itemCount) {
			return true
		}
		when (content) {
			is ListIndex -> {
				return true
			}
			is SectionContent -> {
				return true
			}
			is AdContent -> {
				// TODO something show msg
				return true
			}
			is FeedContent -> {
				// Share
				val appContent: AppContent? = AppContentConverter().create(content)
				// If the converter gives null, a failure toast is shown. If it gives a value but
				// ShareUtils returns no intent, nothing happens at all.
				appContent?.let { app ->
					val sendIntent = ShareUtils.shareIntent(context, app as Shareable)
					sendIntent?.let {
						AppLog.create(context)
								.setCategory(AppLogEventUtils.Category.Share)
								.setName("share")
								.setProperty("position", position)
								.setProperty("placement", GAEventUtils.SharePosition.Home.name)
								.setProperty("title", content.title)
								.setProperty("url", content.url)
								.setProperty("tab", feed.tabId.id)
								.build()
						(context as Activity).startActivityForResult(it, Const.SHARE_REQUEST_CODE)
					}
				} ?: kotlin.run {
					// Show alert
					Toast.makeText(context, context.resources.getString(R.string.share_fail_text), Toast.LENGTH_SHORT).show()
				}
			}
			else -> {
			}
		}

		return true
	}

	// ---------------------------------------------------------------------------------------------
	// RecyclerView.Adapter

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Turns the integer from getItemViewType back into a CellItemType.
		val cellType = CellItemType.fromType(viewType)
		return viewHolderCreator.create(cellType, clickListener).apply {
			itemView.setOnClickListener {
				if (!isClickable(SystemClock.elapsedRealtime()))
					return@setOnClickListener

				// The position is read at tap time, not when the holder is created, so rows that
				// have moved still resolve to the right item. NO_POSITION, seen while a layout
				// change is pending, is ignored.
				val position = adapterPosition
				if (position == RecyclerView.NO_POSITION)
					return@setOnClickListener
				click(position, getItem(position))
			}
			itemView.setOnLongClickListener {
				val longClickPosition = adapterPosition
				if (longClickPosition == RecyclerView.NO_POSITION)
					return@setOnLongClickListener true
				// Whatever longClick returns becomes the listener's consumed flag.
				longClick(longClickPosition, getItem(longClickPosition))
			}
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// An empty payload list makes commonBindViewHolder fall back to ItemStatus.NORMAL.
		commonBindViewHolder(getItem(position), holder, ArrayList())
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
		commonBindViewHolder(getItem(position), holder, payloads)
	}

	/**
	 * Common
	 */
	override fun commonBindViewHolder(item: Content, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
		// pool
		if (item is BlankAdContent) {
			// The ad is looked up by the holder's current adapter position. When there is none,
			// the item's ad is cleared, the frame is emptied and the row collapses to GONE.
			val ad = MediationAdsManager.ad(holder.adapterPosition)
			if (ad == null) {
				(item).ad = null
				(holder.itemView as FrameLayout).removeAllViews()
				holder.itemView.visibility = View.GONE
			} else {
				// The row is made visible again because recycled holders may still be GONE from an
				// earlier empty slot.
				holder.itemView.visibility = View.VISIBLE

				// TODO 表示調整
				ad.date = (item).date
				(item).ad = ad
			}
		}

		// onBindViewHolder
		(holder as IndexViewHolder<Content>).setData(context, item, feed.tabId, payloads.firstOrNull() as? ItemStatus
				?: ItemStatus.NORMAL)
		// Colors are applied after setData, so they overwrite whatever setData drew. Holders that
		// are not CellViewHolder skip this step.
		if (item is FeedContent) {
			(holder as? CellViewHolder?)?.let { holder ->
				val cellType = CellItemType.fromType(holder.itemViewType)
				// The colors depend on both the item and the cell type decoded from the holder's
				// view type.
				val colors = IndexCellColorsCondition.create(item, cellType)
				holder.changeComponentColors(context, item, feed.tabId.id, colors)
				holder.changeTimeColor(context, item)
			}
		}
	}
}
