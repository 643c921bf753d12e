/*
 * Supplies a RecyclerView with rows for a train feed: section headers, train sections, ad slots
 * and subscribed or prefecture train items, all held in a list owned by the caller.
 * getItemViewType maps each content class to a CellItemType code. onCreateViewHolder turns that
 * code back into a holder through ViewHolderCreator and attaches tap and long-press listeners, and
 * both bind overloads funnel into commonBindViewHolder. A tap opens the content and rebinds the
 * row with a READ payload, while a long press builds a share intent. The list changes only through
 * addAllItems and clearItems.
 */
package jp.welverix.adapter.feed

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.cell.index.CellViewHolder
import jp.welverix.cell.index.IndexCellColorsCondition
import jp.welverix.cell.index.IndexViewHolder
import jp.welverix.cell.index.ItemStatus
import jp.welverix.logic.TrainModuleManager
import jp.welverix.logic.content.AppContentConverter
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.model.CellItemType
import jp.welverix.model.CellViewType
import jp.welverix.model.ItemType
import jp.welverix.model.ListIndex
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PrefectureTrainContent
import jp.welverix.model.content.RectangleAdContent
import jp.welverix.model.content.Shareable
import jp.welverix.model.content.SubscribeTrainContent
import jp.welverix.model.content.TrainContent
import jp.welverix.model.content.TrainNativeAppContent
import jp.welverix.model.content.section.HeaderSectionContent
import jp.welverix.model.content.section.SectionContent
import jp.welverix.model.content.section.TrainSectionContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils
import jp.welverix.views.ClickableInterface

/**
 * items is kept by reference, so the caller's list and the adapter's rows are the same object.
 * context is cast to Activity whenever settings or share screens are launched, so it must be one.
 */
class TrainContentsAdapter(val context: Context, val feed: SingleFeed, val items:  ArrayList<Content>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(),ContentsAdapterInterface<Content> , ClickableInterface {
    /**
     * Starts at the elapsed-realtime clock of construction. The tap listener passes the current
     * clock to isClickable, which comes with this property from ClickableInterface.
     */
    override var lastClickTime: Long = SystemClock.elapsedRealtime()

    override fun getAllItems(): List<Content> {
        return items
    }

    /**
     * With 10 rows held and 5 appended while feed.needRefresh is false, this notifies an insertion
     * of 5 rows at position 10. A first page (start 0) or a refreshing feed rebinds the whole list
     * instead.
     */
    override fun addAllItems(list: List<Content>) {
        val startPosition = items.size
        items.addAll(list)

        if (!feed.needRefresh && startPosition != 0) {
            notifyItemRangeInserted(startPosition, list.size)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Clears without notifying RecyclerView. The next addAllItems then starts at position 0 and so
     * takes the notifyDataSetChanged branch.
     */
    override fun clearItems() {
        items.clear()
    }

    private val viewHolderCreator: ViewHolderCreator<ItemType> =

        object : ViewHolderCreator<ItemType>(context) {}

    override fun getItemCount(): Int {
        return items.size
    }

    override fun isEmpty() : Boolean {
        return items.isEmpty()
    }


    /**
     * Ad content other than blank or rectangle ads falls to UNKNOWN, as does any class not listed.
     * The returned code is what onCreateViewHolder later decodes with CellItemType.fromType.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is HeaderSectionContent -> CellItemType.SECTION_HEADER.type
            is TrainSectionContent -> CellItemType.SECTION_TRAIN.type
            is AdContent -> when(item) {
                is BlankAdContent -> CellItemType.AD.type
                is RectangleAdContent ->  CellItemType.AD_RECTANGLE.type
                else -> CellItemType.UNKNOWN.type
            }
            is SubscribeTrainContent -> CellItemType.TRAIN_SUBSCRIBE.type
            is PrefectureTrainContent -> CellItemType.TRAIN_PREFECTURE.type
            else -> CellItemType.UNKNOWN.type
        }
    }

    /**
     * Receives the payloads from notifyItemChanged, such as the READ status sent after a tap. The
     * overload below passes an empty list, so the status defaults to NORMAL.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        commonBindViewHolder(getItem(position), holder, payloads)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        commonBindViewHolder(getItem(position), holder, mutableListOf())
    }

    override fun getItem(position: Int): Content {
        return items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellItemType = CellItemType.fromType(viewType)
        // The holder calls back with a CellViewType. Only TRAIN acts: it logs a transition, then
        // opens the settings screen at the train preference, expecting a result under
        // TRAIN_CHANGE_REQUEST_CODE in the host Activity.
        val holder = viewHolderCreator.create(cellItemType) { viewType: CellViewType, position: Int ->
            when (viewType) {
                CellViewType.TRAIN -> {
                    run {
                        AppLog.create(context).setCategory(AppLogEventUtils.Category.Train).setName("transition")
                            .setProperty("from", "lifeline_tab").build()
                        (context as Activity).startActivityForResult(
                            SettingsActivity.makeIntent(context, R.id.pref_train)
                            , Const.TRAIN_CHANGE_REQUEST_CODE
                        )
                    }
                }
                else -> {
                    Unit
                }
            }
        }

        // Listeners are attached once per created holder and read adapterPosition at event time,
        // so a recycled holder acts on the row it currently shows.
        holder.itemView.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Taps for which isClickable rejects the current clock are dropped before any
                    // position lookup.
                    if (!isClickable(SystemClock.elapsedRealtime())) {
                        return
                    }

                    val position = holder.adapterPosition
                    // NO_POSITION means the row was removed or is awaiting layout, so there is no
                    // item to act on.
                    if (position == RecyclerView.NO_POSITION) {
                        return
                    }
                    val item: Content = getItem(position)
                    click(position, item)
                }
            })
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning true consumes the long press even when nothing is done.
                        return true
                    }

                    val item = getItem(position)
                    return longClick(position, item)
                }
            })
        }

        return holder
    }

    override fun commonBindViewHolder(content: Content, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The holder is cast to IndexViewHolder without a check. Only a first payload that is an
        // ItemStatus is used; anything else binds as NORMAL.
        with(holder as IndexViewHolder<Content>) {
            val payload = payloads.firstOrNull()
            setData(
                context,
                content,
                feed.tabId,
                if (payload is ItemStatus) payload else ItemStatus.NORMAL
            )
        }

        // Only feed content shown in a CellViewHolder has its colors recomputed, from the content
        // and the row's view type.
        if (content is FeedContent) {
            val cellViewHolder = holder as? CellViewHolder
            cellViewHolder?.let {
                val viewType = CellItemType.fromType(holder.getItemViewType())
                val condition = IndexCellColorsCondition.create(content, viewType)
                cellViewHolder.changeComponentColors(context, content, feed.tabId.id, condition)
            }
        }
    }

    /**
     * List indexes, sections and blank ads do nothing on tap. Other content is opened for this
     * tab, and the row is marked READ through a partial rebind rather than a full one.
     */
    fun click(pos: Int, content: Content) {
        if (pos > itemCount) {
            return
        }
        if (content is ListIndex) {
            return
        }
        if (content is SectionContent) return
        if (content is BlankAdContent) return

        val dispatcher = ContentOpenDispatcher(context)
        dispatcher.open(content, feed.tabId.id)

        notifyItemChanged(pos, ItemStatus.READ)
    }

    /**
     * Every path returns true, so the long press is always consumed and no tap follows it.
     */
    fun longClick(pos: Int, content: Content): Boolean {
        if (pos > itemCount) {
            return true
        }
        if (content is ListIndex) {
            return true
        }
        if (content is SectionContent) return true
        if (content is BlankAdContent) return true

        // Feed content is converted to an AppContent for sharing. When the conversion yields null,
        // a failure toast is shown. When no share intent is built, nothing is launched or logged,
        // yet the press is still consumed.
        if (content is FeedContent) {
            val appContentConverter = AppContentConverter()
            val appContent = appContentConverter.create(content)
            if (appContent != null) {
                val intent = ShareUtils.shareIntent(context, appContent as Shareable)
                if (intent != null) {
                    AppLog.create(context).setCategory(AppLogEventUtils.Category.Share).setName("share")
                    .setProperty("position", pos).setProperty("placement", GAEventUtils.SharePosition.Home.name)
                    .setProperty("title", content.title).setProperty("url", content.url)
                    .setProperty("tab", feed.tabId.id).build()
                    (context as Activity).startActivityForResult(intent, Const.SHARE_REQUEST_CODE)
                }

                return true
            } else {
                // AppContentに変換できなかった場合は共有失敗を表示
                val text = context.resources.getString(R.string.share_fail_text)
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                return true
            }
        }

        if (content is TrainContent) {
            // The train name is looked up by trainCode and used both in the shared content and in
            // the logged title.
            val trainModuleManager = TrainModuleManager(context)
            val train = content as TrainContent?
            val trainName = trainModuleManager.getTrainWithCode(train!!.trainCode).name
            val nativeAppContent = TrainNativeAppContent(content, trainName)
            // The title is the train name, a space, then the type.
            val title = trainName + " " + content.type
            // The share screen and its log entry are skipped when ShareUtils returns no intent.
            val intent = ShareUtils.shareIntent(context, nativeAppContent)
            if (intent != null) {
                AppLog.create(context).setCategory(AppLogEventUtils.Category.Share).setName("share")
                    .setProperty("title", title)
                    .setProperty("placement", GAEventUtils.SharePosition.Home).build()
                (context as Activity).startActivityForResult(intent, Const.SHARE_REQUEST_CODE)
            }
            return true
        }
        return true
    }

}
