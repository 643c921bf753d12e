/*
 * Builds and shows a platform AlertDialog from a Dialog model entry. It takes the title, message,
 * cancelability and button labels from that entry's resource accessors.
 */
package jp.welverix.views

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import jp.welverix.model.Dialog

class SimpleDialog(private val context: Context, private val dialog: Dialog) {

    /**
     * [Dialog]に対応したTitleとMessageを表示するだけで良いdialog。
     */
    fun <T> show(positiveListener: DialogInterface.OnClickListener? = null,
                 negativeListener: DialogInterface.OnClickListener? = null,
                 titleArg: T? = null,
                 messageArg: T? = null) {

        val builder = AlertDialog.Builder(context)
        // UpdateInformation gets a fixed message, but titleArg is still formatted into its title.
        if (dialog == Dialog.UpdateInformation) {
            // アップデート情報は固定のメッセージを表示する
            builder.setTitle(context.getString(dialog.titleRes(), titleArg))
            builder.setMessage("1. 『コロナ・防災』タブにて、事件・事故・火災などの報告を受付開始しました。\n" +
                    "2. 『コロナ・防災』タブにて『緊急車両出動』の表示が追加されました。\n" +
                    "3. 『台風・災害』タブの名称が『気象・災害』に変更されました。")
        } else {
            // A null argument uses the string as is; a non-null one becomes its single format
            // argument.
            if (titleArg == null) {
                builder.setTitle(context.getString(dialog.titleRes()))
            } else {
                builder.setTitle(context.getString(dialog.titleRes(), titleArg))
            }

            if (messageArg == null) {
                builder.setMessage(context.getString(dialog.messageRes()))
            } else {
                builder.setMessage(context.getString(dialog.messageRes(), messageArg))
            }
        }
        builder.setCancelable(dialog.cancelable())

        // Buttons appear only when their label resource is non-null; a null listener still shows
        // the button, which then only closes the dialog.
        dialog.positiveRes()?.run {
            builder.setPositiveButton(context.getString(this), positiveListener)
        }

        dialog.negativeRes()?.run {
            builder.setNegativeButton(context.getString(this), negativeListener)
        }

        builder.create().show()
    }
}
