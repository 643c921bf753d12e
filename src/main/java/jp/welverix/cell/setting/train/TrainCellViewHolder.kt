/*
 * Shows one numbered train setting row. A tap opens TrainSearchActivity for a result, using
 * Const.TRAIN_CHANGE_REQUEST_CODE and the row's adapter position, and bindData fills in the title
 * and the chosen train name.
 */
package jp.welverix.cell.setting.train

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import jp.welverix.R
import jp.welverix.activity.TrainSearchActivity
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.util.Const
import jp.welverix.util.L

class TrainCellViewHolder(context: Context, view: View) : SettingViewHolder(view) {
    val view: View = view
    val context: Context = context
    val textTitle: TextView = view.findViewById(R.id.text_title)!!
    val textSummary: TextView = view.findViewById(R.id.text_summary)!!

    init {
        view.setOnClickListener {
            L.d("====> adapterPosition $adapterPosition")
            (context as Activity).startActivityForResult(
                TrainSearchActivity.createIntent(context, adapterPosition),
                Const.TRAIN_CHANGE_REQUEST_CODE
            )
        }
    }

    override fun updateView() {}

    fun bindData(position: Int, trainName: String) {
        // Positions start at zero, so position 0 is shown with the number 1.
        textTitle.text = context.getString(R.string.train_setting_title, position + 1)
        textSummary.text = trainName
    }
}
