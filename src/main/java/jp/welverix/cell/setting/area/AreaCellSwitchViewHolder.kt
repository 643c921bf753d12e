/*
 * Shows a row with a switch and reports the switch state to the listener as a Boolean, tagged
 * ITEM_TYPE.購読セル. The initial state is read once from default shared preferences at construction.
 * updateView only sets the label, so the switch is not reloaded when the row is rebound.
 */
package jp.welverix.cell.setting.area

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import jp.welverix.R
import jp.welverix.adapter.AreaSectionAdapter
import jp.welverix.adapter.AreaSectionAdapter.ITEM_TYPE
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.model.NoDivider
import jp.welverix.util.Const

class AreaCellSwitchViewHolder(
        itemView: View,
        private val listener: SettingClickListener<AreaSectionAdapter.ITEM_TYPE>
) : SettingViewHolder(itemView), NoDivider {

    private val areaText = itemView.findViewById<TextView>(R.id.text_cell)!!
    private val subscribeSwitch: SwitchCompat = itemView.findViewById(R.id.switch_subscribe)!!

    init {
        itemView.setOnClickListener {
            // A tap on the row flips the switch before notifying, so the listener receives the new
            // state.
            subscribeSwitch.isChecked = !subscribeSwitch.isChecked
            listener.click(adapterPosition, ITEM_TYPE.購読セル, subscribeSwitch.isChecked)
        }
        subscribeSwitch.setOnClickListener {
            // A direct tap has already toggled the switch, so its current state is the new one.
            listener.click(adapterPosition, ITEM_TYPE.購読セル, subscribeSwitch.isChecked)
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.context)
        val checked = sharedPreferences.getBoolean(
                Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_LOCAL, true)
        subscribeSwitch.isChecked = checked
    }

    override fun updateView() {
        areaText.text = itemView.context.getText(R.string.subscribe_area_cell)
    }
}
