/*
 * Shows news tabs as a settings list that can be reordered and toggled, below one fixed header
 * row. The constructor copies the given tabs and inserts a placeholder tab with id -1 at index 0,
 * so position 0 always uses the header layout and real tabs start at 1. Tapping a row or its
 * checkbox writes autoDisplay and isSubscribe straight into the shared NewsTab objects, then
 * redraws that row's icon, text color and controls. Dragging starts from the reorder handle only
 * after attachItemTouchHelper has been called, and getOrderedItems reads the edited list back as
 * the order to save.
 */
package jp.welverix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.extensions.expandArea
import jp.welverix.model.ColorTheme
import jp.welverix.model.ImageInfo
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.L

class CategoryAdapter(
        val context: Context,
        enableList: List<NewsTab>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are view type codes; getItemViewType returns TYPE_INDEX_CELL only for position 0,
     * which holds the placeholder.
     */
    private val TYPE_INDEX_CELL: Int = 10
    private val TYPE_CELL: Int = 20
    /**
     * This stays null until attachItemTouchHelper is called, and while it is null, touching the
     * reorder handle starts no drag.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * This is a mutable copy of the list, but its elements are the caller's NewsTab objects, so
     * toggles and priorities set here change them directly.
     */
    val items = enableList.toMutableList()

    init {

        // This is the header placeholder, and its negative id is what getOrderedItems filters on
        // to drop it from the result.
        val autoDefaultItem = NewsTab(
                id = -1,
                fullName = "",
                shortName = "",
                priority = -1,
                type = TabType.UNKNOWN,
                icon = ImageInfo(),
                logo = ImageInfo(),
                bg = ImageInfo(),
                color = ColorTheme(),
                description = "",
                isSubscribe = false,
                autoDisplay = false)

        L.d { "first items count = ${items.size}" }
        items.add(0, autoDefaultItem)
    }

    /**
     * Picks the icon for a disabled tab by matching its id against the fixed Tab entries; any
     * other id falls back to getOtherIcon.
     */
    private fun getCategoryOffIcon(tab: NewsTab): Int =
            when (tab.id) {
                Tab.Overall.id ->R.drawable.icn_setting_general_on
                Tab.Area.id -> R.drawable.icn_setting_area_off
                Tab.Entertainment.id -> R.drawable.icn_setting_entertainment_off
                Tab.National.id -> R.drawable.icn_setting_society_off
                Tab.Politics.id -> R.drawable.icn_setting_politics_off
                Tab.Money.id -> R.drawable.icn_setting_business_off
                Tab.World.id -> R.drawable.icn_setting_international_off
                Tab.Sports.id -> R.drawable.icn_setting_sports_off
                Tab.Technology.id -> R.drawable.icn_setting_technology_off
                Tab.Gourmet.id -> R.drawable.icn_setting_gourmet_off
                else -> getOtherIcon(tab)
            }

    private fun getCategoryOnIcon(tab: NewsTab): Int =
            when (tab.id) {
                Tab.Overall.id -> R.drawable.icn_setting_general_on
                Tab.Area.id -> R.drawable.icn_setting_area_on
                Tab.Entertainment.id -> R.drawable.icn_setting_entertainment_on
                Tab.National.id -> R.drawable.icn_setting_society_on
                Tab.Politics.id -> R.drawable.icn_setting_politics_on
                Tab.Money.id -> R.drawable.icn_setting_business_on
                Tab.World.id -> R.drawable.icn_setting_international_on
                Tab.Sports.id -> R.drawable.icn_setting_sports_on
                Tab.Technology.id -> R.drawable.icn_setting_technology_on
                Tab.Gourmet.id -> R.drawable.icn_setting_gourmet_on
                else -> getOtherIcon(tab)
            }

    /**
     * Fallback icon for tabs outside the fixed set, chosen by type (MEDIA, CAMPAIGN or anything
     * else) and by autoDisplay, so this branch decides on or off by itself whichever caller
     * reached it.
     */
    private fun getOtherIcon(tab: NewsTab): Int {
        val iconRes= if (tab.autoDisplay) {
            when(tab.type) {
                TabType.MEDIA -> R.drawable.icn_setting_top_media_on
                TabType.CAMPAIGN -> R.drawable.icn_setting_campaign_on
                else -> R.drawable.icn_setting_temporary_on
            }
        }else{
            when(tab.type) {
                TabType.MEDIA -> R.drawable.icn_setting_media_off
                TabType.CAMPAIGN -> R.drawable.icn_setting_campaign_off
                else -> R.drawable.icn_setting_temporary_off
            }

        }

        return iconRes
    }

    /**
     * The Overall tab row is locked, with the row and checkbox disabled and hidden along with the
     * handle. Both branches set the enabled state and visibility, so a holder recycled from the
     * Overall row is restored for other tabs.
     */
    private fun updateCategoryCell(holder: ViewHolder, tab: NewsTab) {
        if (tab.id == Tab.Overall.id) {
            holder.itemView.isEnabled = false
            holder.categoryEnableCheck.isEnabled = false
            holder.categoryEnableCheck.isChecked = true
            holder.categoryEnableCheck.visibility = View.INVISIBLE
            holder.categoryReorderImage.visibility = View.INVISIBLE
        } else {
            holder.itemView.isEnabled = true
            holder.categoryEnableCheck.isEnabled = true
            holder.categoryEnableCheck.visibility = View.VISIBLE
            holder.categoryReorderImage.visibility = View.VISIBLE
        }
    }

    private fun updateCategoryComponent(holder: ViewHolder, tab: NewsTab) {
        updateCategoryCell(holder, tab)
        updateCategoryIcon(holder, tab)
        updateCategoryTextColor(holder, tab)
    }

    /**
     * Chooses the on or off icon from autoDisplay.
     */
    private fun updateCategoryIcon(holder: ViewHolder, tab: NewsTab) {
        val iconRes = if (tab.autoDisplay) {
            getCategoryOnIcon(tab)
        } else {
            getCategoryOffIcon(tab)
        }

        holder.categoryIconImage.setImageResource(iconRes)
    }

    /**
     * Enabled tabs are drawn in black and disabled ones in gray.
     */
    private fun updateCategoryTextColor(holder: ViewHolder, tab: NewsTab) {
        val textColorRes = if (tab.autoDisplay) {
            R.color.black
        } else {
            R.color.gray
        }

        holder.categoryText.setTextColor(context.getColor(textColorRes))
    }

    fun attachItemTouchHelper(itemTouchHelper: ItemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_INDEX_CELL else TYPE_CELL
    }

    /**
     * Builds the list to save by dropping the placeholder (id -1), moving enabled tabs ahead of
     * disabled ones and writing each tab's new index into its priority. The sort is stable, so
     * drag order holds within each group. Example: items [placeholder, A on, B off, C on] give [A,
     * C, B] with priorities 0, 1 and 2.
     */
    fun getOrderedItems(): List<NewsTab> {
        val orderedList = items.filter { it.id >= 0 }
                .sortedByDescending { it.autoDisplay }
                .mapIndexed { index, newsTab ->
                    newsTab.priority = index
                    newsTab
                }

        return orderedList
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The header row has no bound data, so only tab rows are filled.
        if (holder.itemViewType != TYPE_INDEX_CELL) {
            holder as ViewHolder
            val tab = items[position]

            holder.tabId = tab.id
            holder.categoryText.text = tab.shortName

            // The listeners are replaced on every bind so that they capture the tab now at this
            // position, not one from an earlier bind of a recycled holder.
            holder.itemView.setOnClickListener { view ->
                val categoryEnableCheck = view.findViewById<CheckBox>(R.id.category_enable_check)!!
                categoryEnableCheck.isChecked = !categoryEnableCheck.isChecked

                tab.autoDisplay = categoryEnableCheck.isChecked
                tab.isSubscribe = categoryEnableCheck.isChecked

                updateCategoryComponent(holder, tab)
            }

            // By the time this fires, the CheckBox has already flipped its own state, so the tab
            // flags just copy it.
            holder.categoryEnableCheck.setOnClickListener { view ->
                view as CheckBox
                tab.autoDisplay = view.isChecked
                tab.isSubscribe = view.isChecked

                updateCategoryComponent(holder, tab)
            }

            updateCategoryComponent(holder, tab)

            holder.categoryEnableCheck.isChecked = tab.autoDisplay
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context);

        if (viewType == TYPE_INDEX_CELL) {
            val view = inflater.inflate(R.layout.list_item_category_index, parent, false)
            return IndexViewHolder(context, view)

        } else {
            val view = inflater.inflate(R.layout.list_item_category, parent, false)
            val holder = ViewHolder(context, view)

            // Dragging starts when the reorder handle is touched
            holder.categoryReorderImage.setOnTouchListener(object : View.OnTouchListener {
                // A drag begins on ACTION_DOWN over the handle, and returning false leaves the
                // event unconsumed so other handlers still receive it.
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    itemTouchHelper?.let {
                        if (event?.action == MotionEvent.ACTION_DOWN) {
                            it.startDrag(holder)
                        }
                    }
                    return false
                }
            })

            return holder
        }
    }


    /**
     * This is the header holder, with nothing to bind.
     */
    class IndexViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This holds the id of the tab last bound to this holder, and is -1 before the first bind.
         */
        var tabId: Int = -1

        val categoryText: TextView
        val categoryEnableCheck: CheckBox
        val categoryReorderImage: ImageView
        val categoryIconImage: ImageView

        /**
         * This is the middle_margin dimension converted to whole pixels, with any fraction
         * truncated.
         */
        private val expandMargin = context.resources.getDimension(R.dimen.middle_margin).toInt()

        init {
            categoryText = itemView.findViewById(R.id.category_title_text)!!
            categoryEnableCheck = itemView.findViewById(R.id.category_enable_check)!!
            categoryReorderImage = itemView.findViewById(R.id.category_reorder_image)!!
            categoryIconImage = itemView.findViewById(R.id.category_icon)!!

            // expandArea is given that margin for the reorder handle.
            categoryReorderImage.expandArea(expandMargin)
        }
    }
}
