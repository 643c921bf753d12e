/*
 * Shows the TabAppend dialog with the name of the tab found by tabId formatted into its title,
 * while the message stays plain.
 */
package jp.welverix.views

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import jp.welverix.R
import jp.welverix.model.Dialog
import jp.welverix.model.tabs.Tab

class TabAppendDialog(private val activity: Activity) {

    /**
     * カテゴリのついかのDialog
     *
     * @param tabId [Int]
     * @param listener [DialogInterface.OnClickListener]
     */
    fun showDialog(tabId: Int, listener: DialogInterface.OnClickListener? = null) {
        val tab  = Tab.fromId(tabId)

        // The same listener serves both buttons, so it tells them apart by the button index i,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE; declining also shows a short toast after the
        // listener runs.
        SimpleDialog(activity, Dialog.TabAppend)
                .show(
                        ForwardingClickListener(listener),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {

                                listener?.onClick(di, i)

                                Toast.makeText(activity, activity.resources.getString(R.string.area_first_setting_cancel), Toast.LENGTH_SHORT).show()
                            }
                        },
                        tab.getTabName(activity),
                        null)
    }
}
