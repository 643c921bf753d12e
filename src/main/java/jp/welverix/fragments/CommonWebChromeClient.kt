package jp.welverix.fragments

import android.webkit.GeolocationPermissions

open class CommonWebChromeClient: android.webkit.WebChromeClient() {
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback
    ) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        callback.invoke(origin, true, false)
    }
}
