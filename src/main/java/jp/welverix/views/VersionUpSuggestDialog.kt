package jp.welverix.views

import android.app.Activity
import android.content.DialogInterface

import jp.welverix.model.Dialog
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ShareUtils

/**
 * アップデートを勧めるダイアログ. It is offered once per version: the flag set here is cleared by
 * VersionUpManager when the app is updated.
 */
class VersionUpSuggestDialog(private val activity: Activity) {
    fun showDialog() {
        // Marked when shown, because the dialog can also be cancelled without a button.
        PreferenceUtils.saveBoolean(activity, Const.BooleanKeys.ALREADY_SUGGESTED_UPDATE, true)
        SimpleDialog(activity, Dialog.VersionUpSuggest).show(
                DialogInterface.OnClickListener { _, _ -> ShareUtils.toGooglePlay(activity) },
                null,
                null,
                null
        )
    }
}
