/*
 * Shows a tappable settings row whose label depends on its fixed ITEM_TYPE and reports taps to the
 * listener. Each tap passes the adapter position at tap time, the type and a null value, while
 * updateView sets the label text. The row also implements NoDivider.
 */
package jp.welverix.cell.setting.area

import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.adapter.AreaSectionAdapter
import jp.welverix.adapter.AreaSectionAdapter.ITEM_TYPE
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.model.NoDivider

class AreaCellActionViewHolder(
        itemView: View,
        private val type: ITEM_TYPE,
        private val listener: SettingClickListener<AreaSectionAdapter.ITEM_TYPE>
) : SettingViewHolder(itemView), NoDivider {
    init {
        itemView.setOnClickListener {
            listener.click(adapterPosition, type, null)
        }
    }

    val areaText: TextView = itemView.findViewById(R.id.text_area_cell)!!

    override fun updateView() {
        when (type) {
            ITEM_TYPE.初期化セル -> {
                areaText.text = itemView.context.getText(R.string.reset_area_cell)
            }
            ITEM_TYPE.位置情報セル -> {
                areaText.text = itemView.context.getText(R.string.gps_area_cell)
            }
            else -> {
                areaText.text = ""
            }
        }
    }
}
