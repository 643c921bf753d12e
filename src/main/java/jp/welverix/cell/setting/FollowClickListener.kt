/*
 * Runs a follow-state change behind a one-time confirmation. For an autoDisplay tab whose flag is
 * still unset, the dialog's positive button saves the flag and then runs the callback. Any other
 * button does nothing and leaves the flag unset, so the dialog appears again next time. In every
 * other case the callback runs at once.
 */
package jp.welverix.cell.setting

import android.content.Context
import android.content.DialogInterface

import jp.welverix.model.tabs.NewsTab
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.UnFollowConfirmDialog

interface FollowClickListener {
    fun changeFollowStatus(context: Context, newsTab: NewsTab, callback: () -> Unit) {
        if (newsTab.autoDisplay && PreferenceUtils.loadBoolean(context, Const.BooleanKeys.ALREADY_SHOWN_FOLLOW_CANCEL_DIALOG).not()) {
            UnFollowConfirmDialog(context).showDialog(newsTab.shortName, DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    PreferenceUtils.saveBoolean(context, Const.BooleanKeys.ALREADY_SHOWN_FOLLOW_CANCEL_DIALOG, true)
                    callback()
                }
            })
        } else {
            callback()
        }
    }
}
