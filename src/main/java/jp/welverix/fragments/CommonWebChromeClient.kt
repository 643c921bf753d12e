package jp.welverix.fragments

import android.net.Uri
import android.webkit.GeolocationPermissions

import jp.welverix.util.Const

open class CommonWebChromeClient: android.webkit.WebChromeClient() {
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback
    ) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        // Only the app's own web pages get the location, as on the earthquake page; other origins are refused.
        val requested = Uri.parse(origin ?: "")
        callback.invoke(origin, requested.scheme == "https" && requested.host == Const.WELVERIX_WEB_URL, false)
    }
}
