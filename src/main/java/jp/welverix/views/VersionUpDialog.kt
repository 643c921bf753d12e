/*
 * Builds the update notice from the Dialog.UpdateInformation definition. showDialog reads the
 * installed version name and hands it to SimpleDialog, together with two listeners that forward
 * the clicks to VersionUpDialogConfig.
 */
package jp.welverix.views

import android.app.Activity
import android.content.DialogInterface
import androidx.annotation.StringRes

import jp.welverix.logic.VersionUpDialogConfig
import jp.welverix.model.Dialog

/**
 * アップデート内容のお知らせダイアログ. Labels and button actions come from VersionUpDialogConfig;
 * the title is formatted with the installed version name.
 */
class VersionUpDialog(private val activity: Activity) {

    companion object {
        @StringRes
        fun getPositiveTextResource(): Int? = VersionUpDialogConfig.positiveTextResource()

        @StringRes
        fun getNegativeTextResource(): Int? = VersionUpDialogConfig.negativeTextResource()
    }

    fun showDialog() {
        // Read on every call, so the title shows the version installed at that moment.
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        SimpleDialog(activity, Dialog.UpdateInformation).show(
                DialogInterface.OnClickListener { _, _ -> VersionUpDialogConfig.positiveAction(activity) },
                DialogInterface.OnClickListener { _, _ -> VersionUpDialogConfig.negativeAction(activity) },
                versionName,
                null
        )
    }
}
