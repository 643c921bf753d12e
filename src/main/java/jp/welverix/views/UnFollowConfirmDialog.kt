package jp.welverix.views

import android.content.Context
import android.content.DialogInterface

import jp.welverix.model.Dialog

/**
 * フォロー解除の確認ダイアログ. The name fills the title and message placeholders.
 */
class UnFollowConfirmDialog(private val context: Context) {
    fun showDialog(name: String, listener: DialogInterface.OnClickListener) {
        SimpleDialog(context, Dialog.UnFollowConfirm).show(listener, listener, name, name)
    }
}
