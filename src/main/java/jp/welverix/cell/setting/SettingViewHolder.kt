/*
 * Base for settings list rows whose subclasses fill their views in updateView.
 */
package jp.welverix.cell.setting

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun updateView()
}
