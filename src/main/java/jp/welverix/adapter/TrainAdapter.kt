/*
 * Backs a train-setting list with a fixed shape: three leading rows, then
 * Const.TRAIN_SETTING_COUNT train rows. Train codes come from TrainCodeManager and are copied into
 * items, which is indexed by the adapter position minus three. When a train is chosen,
 * updateAndNotify saves the replacement through the manager, reloads items and redraws every row.
 */
package jp.welverix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.cell.setting.train.TrainCellViewHolder
import jp.welverix.cell.setting.train.TrainSectionViewHolder
import jp.welverix.cell.setting.train.TrainSwitchViewHolder
import jp.welverix.logic.TrainCodeManager
import jp.welverix.logic.TrainModuleManager
import jp.welverix.model.Train
import jp.welverix.util.Const

class TrainAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>{

    val context: Context

    enum class ITEM_TYPE(val type:Int) {
        購読セクション(0),
        購読セル(1),
        路線セクション(10),
        路線セル(11);

        companion object {
            // Unknown ids fall back to a train cell
            fun fromTypeId(type:Int):ITEM_TYPE {
                // For example, 10 gives 路線セクション and 99 gives 路線セル.
                return ITEM_TYPE.values().firstOrNull { it.type == type } ?: 路線セル
            }
        }
    }

    var listener: SettingClickListener<ITEM_TYPE>
    private val trainModuleManager: TrainModuleManager
    private val trainCodeManager: TrainCodeManager
    /**
     * Holds the train code for each slot; slot i is drawn at adapter position i + 3.
     */
    private val items = ArrayList<Int>()
    // Rows before the train cells: subscribe section, subscribe switch and train section
    private val OTHER_CELL_COUNT = 3

    constructor(context: Context, listener: SettingClickListener<ITEM_TYPE>) {
        this.context = context
        this.listener = listener
        this.trainModuleManager = TrainModuleManager(context)
        this.trainCodeManager = TrainCodeManager(context)

        updateItems()
    }

    /**
     * Converts an adapter position to a slot index; for example, position 5 gives slot 2. The
     * three leading rows give negative values, which are never used for lookup.
     */
    private fun ensurePosition(position: Int): Int {
        return position - OTHER_CELL_COUNT
    }

    private fun updateItems() {
        // The manager's result must be an ArrayList or this cast throws. Its contents are copied
        // into items, so items stays the same list object.
        val list = trainCodeManager.getTrainCodesFulfillWithCount() as ArrayList<Int>
        items.let {
            it.clear()
            it.addAll(list)
        }
    }

    /**
     * The count is fixed and does not follow items, so items must hold at least
     * TRAIN_SETTING_COUNT codes or binding the last rows fails.
     */
    override fun getItemCount(): Int {
        return Const.TRAIN_SETTING_COUNT + OTHER_CELL_COUNT
    }

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> ITEM_TYPE.購読セクション.type
            1 -> ITEM_TYPE.購読セル.type
            2 -> ITEM_TYPE.路線セクション.type
            else -> ITEM_TYPE.路線セル.type
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        val position = ensurePosition(index)
        // Every holder is cast here before the type check, so each holder type created below must
        // extend SettingViewHolder.
        val settingHolder = holder as SettingViewHolder

        when (holder) {
            is TrainCellViewHolder -> {
                val trainCode = items.get(position)
                val name = when(trainCode) {
                    // DEFAULT_TRAIN_CODE marks an empty slot, which shows the nothing_train text
                    // instead of a train lookup.
                    Const.DEFAULT_TRAIN_CODE -> context.getString(R.string.nothing_train)
                    else -> trainModuleManager.getTrainWithCode(trainCode).name
                }
                holder.bindData(position, name)
            }
            else -> settingHolder.updateView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        var type = ITEM_TYPE.fromTypeId(viewType)
        return when(type) {
            ITEM_TYPE.購読セクション,
            ITEM_TYPE.路線セクション -> {
                TrainSectionViewHolder(inflater.inflate(R.layout.list_setting_section, parent, false), type)
            }
            ITEM_TYPE.購読セル -> {
                TrainSwitchViewHolder(inflater.inflate(R.layout.list_setting_switch_cell, parent, false), listener)
            }
            ITEM_TYPE.路線セル -> {
                TrainCellViewHolder(context, inflater.inflate(R.layout.list_train_cell, parent, false))
            }
        }
    }

    /**
     * index must be a train row's adapter position. The replacement pair is saved and then used to
     * adjust subscriptions, and items is reloaded only after both steps so the redraw shows the
     * saved codes.
     */
    fun updateAndNotify(index: Int, train: Train) {
        val position = ensurePosition(index)
        val pair = trainCodeManager.getReplaceTrainCodePair(position, train.code)
        trainCodeManager.updateSettingTrainCode(pair)
        trainCodeManager.updateSubscribeIfNeeded(pair)
        updateItems()
        notifyDataSetChanged()
    }
}
