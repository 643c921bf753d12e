/*
 * Shows a warning row as an icon and the title text, where the icon depends on both the content's
 * concrete subclass and its warning level. The class also carries the NoDivider marker. Any
 * subclass and level pair without a matching icon resolves to 0.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.model.NoDivider
import jp.welverix.model.content.Content
import jp.welverix.model.content.EarthquakeWarningContent
import jp.welverix.model.content.EvacuationWarningContent
import jp.welverix.model.content.TrainWarningContent
import jp.welverix.model.content.Warning
import jp.welverix.model.content.WarningContent
import jp.welverix.model.tabs.TabId

/**
 * 警報・注意報セルのテンプレートクラス
 */
class WarningViewHolder(val view: View) : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, NoDivider {

    /**
     * アイコン用 ImageView
     */
    private val imageWarning: ImageView = view.findViewById(R.id.image_warning_icon)!!

    /**
     * テキスト用 TextView
     */
    private val textWarning: TextView = view.findViewById(R.id.text_warning)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val warningContent = content as WarningContent
        // The outer when checks the concrete type and the inner when checks the level. Train
        // content has an icon only for Level1, earthquake content uses separate icons for Level1
        // and for Level2 or Level3, and evacuation content has one only for Level3.
        val drawableId = when (content) {
            is TrainWarningContent -> {
                when (warningContent.warning) {
                    Warning.Level1 -> {
                        R.drawable.ic_icn_general_situation_alarm_lv_1_train
                    }
                    else -> {
                        0
                    }
                }
            }
            is EarthquakeWarningContent -> {
                when (warningContent.warning) {
                    Warning.Level1 -> {
                        R.drawable.ic_icn_general_situation_alarm_lv_1_earthquake
                    }
                    // Level2 and Level3 earthquakes share the same lv_2 icon.
                    Warning.Level2, Warning.Level3 -> {
                        R.drawable.ic_icn_general_situation_alarm_lv_2_earthquake
                    }
                    else -> {
                        0
                    }
                }
            }
            is EvacuationWarningContent -> {
                when (warningContent.warning) {
                    Warning.Level3 -> {
                        R.drawable.ic_icn_general_situation_alarm_lv_3_alarm
                    }
                    else -> {
                        0
                    }
                }
            }
            else -> {
                0
            }
        }
        // When drawableId is 0, the ImageView is left with no drawable, so a recycled row does not
        // keep the previous warning's icon.
        imageWarning.setImageResource(drawableId)
        textWarning.text = warningContent.title
    }
}
