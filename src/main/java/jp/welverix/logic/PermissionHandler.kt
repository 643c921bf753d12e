/*
 * Checks a runtime permission and reports one of three outcomes through PermissionRequestCallback:
 * granted, denied, or not granted with a rationale flag. checkPermission tries the system grant
 * check, then the rationale check, and only then falls back to checkAlreadyShownPermission. That
 * method keeps a comma-joined preference of permissions already handled, so a later pass with no
 * rationale reports denied.
 */
package jp.welverix.logic

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils

object PermissionHandler {

    val REQUEST_PERMISSION_RESULT_CODE = 2001

    interface PermissionRequestCallback {
        fun granted(permissionName: String)
        fun denied(permissionName: String)
        fun notGranted(permissionName: String, shouldShowRationale: Boolean)
    }

    fun checkPermission(activity: Activity, permissionName: String, callback: PermissionRequestCallback) {
        val permissionCheck = ContextCompat.checkSelfPermission(activity, permissionName)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            L.d("PermissionHandler: permissionCheck granted")
            callback.granted(permissionName)
            return
        }

        val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)
        if (shouldShow) {
            L.d("PermissionHandler: shouldShow")
            callback.notGranted(permissionName, true)
            return
        }

        checkAlreadyShownPermission(activity, permissionName, callback)
    }

    /**
     * A permission already in the saved list is reported denied. Otherwise it is added and
     * reported notGranted with rationale false, so the first and second calls for one name differ.
     */
    internal fun checkAlreadyShownPermission(context: Context, permissionName: String, callback: PermissionRequestCallback) {
        val preferenceUtils = PreferenceUtils
        val preferenceContext = context
        val permissions = preferenceUtils.loadStringList(preferenceContext, Const.StringKeys.ALREADY_REQUEST_PERMISSIONS)

        L.d("PermissionHandler: permissions: $permissions")
        if (permissions.any { it == permissionName }) {
            L.d("PermissionHandler: already contains true")
            callback.denied(permissionName)
            return
        }

        L.d("PermissionHandler: already contains false")
        // The new name is prepended and the list joined with commas; listOf(permissionName) keeps
        // the list non-empty, so reduce cannot throw. With saved [CAMERA, CONTACTS] and new
        // LOCATION, the string becomes "LOCATION,CAMERA,CONTACTS".
        val saveData = listOf(permissionName).plus(permissions).reduce {
            all, perm -> "$all,$perm"
        }
        preferenceUtils.saveString(preferenceContext, Const.StringKeys.ALREADY_REQUEST_PERMISSIONS, saveData)
        callback.notGranted(permissionName, false)
    }

}
