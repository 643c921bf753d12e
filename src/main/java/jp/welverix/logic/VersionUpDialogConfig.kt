/*
 * Fixed settings for the version-up dialog: target version 95, an OK label, a null negative label
 * and empty actions.
 */
package jp.welverix.logic

import android.app.Activity
import jp.welverix.R

object VersionUpDialogConfig {
    val TARGET_VERSION_CODE = 95

    fun positiveTextResource(): Int = R.string.app_update_info_ok

    fun negativeTextResource(): Int? = null

    fun positiveAction(activity: Activity) {
    }

    fun negativeAction(activity: Activity) {
    }
}
