/*
 * Shows the ForceVersionUp SimpleDialog. When its first button is pressed, it calls
 * ShareUtils.toGooglePlay and then passes the same click on to the optional listener.
 */
package jp.welverix.views

import android.app.Activity
import android.content.DialogInterface

import jp.welverix.model.Dialog
import jp.welverix.util.ShareUtils

class ForceVersionUpDialog(private val activity: Activity) {
    fun showDialog(listener: DialogInterface.OnClickListener? = null) {
        SimpleDialog(activity,Dialog.ForceVersionUp).show(
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        ShareUtils.toGooglePlay(activity)
                        listener?.onClick(dialog, which)
                    }
                },
                null,
                null,
                null
        )
    }
}
