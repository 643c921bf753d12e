/*
 * Section header row whose text is picked by the item type fixed at construction. It also marks
 * itself as NoDivider.
 */
package jp.welverix.cell.setting.train

import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.adapter.TrainAdapter
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.model.NoDivider

class TrainSectionViewHolder(itemView: View, private val type: TrainAdapter.ITEM_TYPE) :
    SettingViewHolder(itemView), NoDivider {
    val textSection: TextView = itemView.findViewById(R.id.text_section)!!

    override fun updateView() {
        textSection.text = when (type) {
            TrainAdapter.ITEM_TYPE.路線セクション -> itemView.context.getText(R.string.train_setting_section_title)
            TrainAdapter.ITEM_TYPE.購読セクション -> itemView.context.getText(R.string.subscribe_train_section)
            else -> ""
        }
    }
}
