/*
 * Row with a switch for train push notifications. A tap on the row and a tap on the switch both
 * report the new checked state to the listener as a 購読セル click at the holder's current position.
 */
package jp.welverix.cell.setting.train

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import jp.welverix.R
import jp.welverix.adapter.TrainAdapter
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.model.NoDivider
import jp.welverix.util.Const

class TrainSwitchViewHolder(
    itemView: View,
    private val listener: SettingClickListener<TrainAdapter.ITEM_TYPE>
) : SettingViewHolder(itemView), NoDivider {

    private val areaText: TextView = itemView.findViewById(R.id.text_cell)!!
    private val subscribeSwitch: SwitchCompat = itemView.findViewById(R.id.switch_subscribe)!!

    init {
        // A row tap flips the switch by hand before reporting, while a tap on the switch itself
        // has already toggled it.
        itemView.setOnClickListener {
            subscribeSwitch.isChecked = !subscribeSwitch.isChecked
            listener.click(
                adapterPosition,
                TrainAdapter.ITEM_TYPE.購読セル,
                subscribeSwitch.isChecked
            )
        }

        subscribeSwitch.setOnClickListener {
            listener.click(
                adapterPosition,
                TrainAdapter.ITEM_TYPE.購読セル,
                subscribeSwitch.isChecked
            )
        }

        // The starting state comes from default shared preferences and is true when the key has
        // never been written.
        subscribeSwitch.isChecked = PreferenceManager.getDefaultSharedPreferences(itemView.context)
            .getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TRAIN, true)
    }

    override fun updateView() {
        areaText.text = itemView.context.getText(R.string.subscribe_train_cell)
    }
}
