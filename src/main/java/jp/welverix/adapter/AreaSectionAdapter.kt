/*
 * Lays out an area settings screen as seven fixed rows followed by one row per area. The fixed
 * rows are a subscription section and switch, a reset section and cell, a location section and
 * cell, and the area section header. The list of row types is built once, when the adapter is
 * constructed, from AreaUtils.getAreasSize(). getItemViewType hands RecyclerView each row's
 * numeric type. onCreateViewHolder turns that number back into an ITEM_TYPE and uses it to choose
 * the layout and the holder. Binding is left to each holder, and every cell holder shares the
 * single click listener.
 */
package jp.welverix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.cell.setting.area.AreaCellActionViewHolder
import jp.welverix.cell.setting.area.AreaCellSelectViewHolder
import jp.welverix.cell.setting.area.AreaCellSwitchViewHolder
import jp.welverix.cell.setting.area.AreaSectionViewHolder
import jp.welverix.util.AreaUtils
import jp.welverix.util.L

class AreaSectionAdapter(
        context: Context,
        internal var listener: SettingClickListener<ITEM_TYPE>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The numbers are spaced in tens per group, with the section as x0 and its cell as x1. Each
     * value is unique, so it can serve directly as a RecyclerView view type.
     */
    enum class ITEM_TYPE private constructor(val type: Int) {
        購読セクション(0),
        購読セル(1),
        初期化セクション(10),
        初期化セル(11),
        位置情報セクション(20),
        位置情報セル(21),
        地域セクション(30),
        地域セル(31);

        companion object {

            fun fromTypeId(typeId: Int): ITEM_TYPE {
                L.log("typeId$typeId")
                // Any id that matches no entry falls back to the area cell, so fromTypeId(99)
                // returns 地域セル.
                return ITEM_TYPE.values().firstOrNull { it.type == typeId } ?: 地域セル
            }
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is computed once at construction, so the area count is the one read at that moment.
     */
    private val items: List<ITEM_TYPE> = createItemTypes()

    private fun createItemTypes(): List<ITEM_TYPE> {
        val result: MutableList<ITEM_TYPE> = mutableListOf()
        (0..(AreaUtils.getAreasSize() + ADJUST_CELL_SIZE - 1)).forEach {
            when (it) {
                0 -> result.add(ITEM_TYPE.購読セクション)
                1 -> result.add(ITEM_TYPE.購読セル)
                2 -> result.add(ITEM_TYPE.初期化セクション)
                3 -> result.add(ITEM_TYPE.初期化セル)
                4 -> result.add(ITEM_TYPE.位置情報セクション)
                5 -> result.add(ITEM_TYPE.位置情報セル)
                6 -> result.add(ITEM_TYPE.地域セクション)
                else -> result.add(ITEM_TYPE.地域セル)
            }
        }
        return result
    }

    override fun getItemCount(): Int {
        return AreaUtils.getAreasSize() + ADJUST_CELL_SIZE
    }

    override fun getItemViewType(position: Int): Int {
        // The item at a position maps to its enum's number, so position 7 gives view type 31.
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {
        // Each holder is cast to SettingViewHolder and refreshes its own view. The position is not
        // passed on.
        L.log("bind")
        (holder as SettingViewHolder).updateView()
    }

    override fun onCreateViewHolder(parent: ViewGroup, typeId: Int): RecyclerView.ViewHolder {
        /** ViewHolderに受け渡す  */
        val type = ITEM_TYPE.fromTypeId(typeId)
        return when (type) {
            // All four section headers share one layout. The type tells the holder which section
            // it shows.
            ITEM_TYPE.購読セクション, ITEM_TYPE.初期化セクション, ITEM_TYPE.位置情報セクション, ITEM_TYPE.地域セクション -> {
                val v = inflater.inflate(R.layout.list_setting_section, parent, false)
                AreaSectionViewHolder(v, type)
            }
            ITEM_TYPE.購読セル -> {
                val v = inflater.inflate(R.layout.list_setting_switch_cell, parent, false)
                AreaCellSwitchViewHolder(v, listener)
            }
            // The reset and location cells share a layout and a holder class, and the type tells
            // them apart.
            ITEM_TYPE.初期化セル, ITEM_TYPE.位置情報セル -> {
                val v = inflater.inflate(R.layout.list_area_cell, parent, false)
                AreaCellActionViewHolder(v, type, listener)
            }
            ITEM_TYPE.地域セル -> {
                val v = inflater.inflate(R.layout.list_area_cell, parent, false)
                // Area rows start after the fixed rows, so this holder also receives the fixed-row
                // count.
                AreaCellSelectViewHolder(v, type, listener, ADJUST_CELL_SIZE)
            }
        }
    }

    companion object {
        /**
         * This is the number of fixed rows before the area rows: four section headers and three
         * single cells.
         */
        val ADJUST_CELL_SIZE = 7
    }
}
