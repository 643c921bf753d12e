/*
 * Shows one area's name in a selectable row and reports each tap with its position, type and a
 * null value.
 */
package jp.welverix.cell.setting.area

import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.adapter.AreaSectionAdapter
import jp.welverix.adapter.AreaSectionAdapter.ITEM_TYPE
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.util.AreaUtils

class AreaCellSelectViewHolder(
        itemView: View,
        private val type: ITEM_TYPE,
        private val listener: SettingClickListener<AreaSectionAdapter.ITEM_TYPE>,
        private val adjustPosition: Int = 0
) : SettingViewHolder(itemView) {
    init {
        itemView.setOnClickListener {
            listener.click(adapterPosition, type, null)
        }
    }
    val areaText: TextView = itemView.findViewById(R.id.text_area_cell)!!

    override fun updateView() {
        // The area index is the adapter position minus adjustPosition; for example, position 5
        // with adjustPosition 3 shows AreaUtils.getArea(2).
        areaText.text = AreaUtils.getArea(adapterPosition - adjustPosition).name
    }
}
