/*
 * Renders a section header in the area settings list, choosing its title by ITEM_TYPE, and
 * implements NoDivider.
 */
package jp.welverix.cell.setting.area

import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.adapter.AreaSectionAdapter.ITEM_TYPE
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.model.NoDivider

class AreaSectionViewHolder(
        itemView: View,
        private val type: ITEM_TYPE
) : SettingViewHolder(itemView), NoDivider {

    val textSection: TextView = itemView.findViewById(R.id.text_section)!!

    override fun updateView() {
        when (type) {
            ITEM_TYPE.購読セクション -> {
                textSection.text = itemView.context.getText(R.string.subscribe_area_section)
            }
            ITEM_TYPE.初期化セクション -> {
                textSection.text = itemView.context.getText(R.string.reset_area_section)
            }
            ITEM_TYPE.位置情報セクション -> {
                textSection.text = itemView.context.getText(R.string.gps_area_section)
            }
            ITEM_TYPE.地域セクション -> {
                textSection.text = itemView.context.getText(R.string.list_area_section)
            }
            else -> {
                textSection.text = ""
            }
        }
    }

}
