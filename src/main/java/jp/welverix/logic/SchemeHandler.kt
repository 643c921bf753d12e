/*
 * Turns an incoming intent's data URI into a URLScheme and hands it to a callback. Only a URI
 * whose host is web and whose url query parameter starts with http yields URLScheme.Web. For a
 * Google Forms viewform link that already has a query, the stored AD_ID string is appended first.
 * Every other URI maps to Launch.
 */
package jp.welverix.logic

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.welverix.util.Const
import jp.welverix.util.HttpUtils
import jp.welverix.util.PreferenceUtils

class SchemeHandler {

    private fun appendIdIfNeeded(urlString: String, context: Context): String {
        val uri = Uri.parse(urlString)

        // The stored value is joined straight onto the end of the URL string, with no separator
        // added.
        return if (isGoogleForm(uri) && uri.query != null) {
            urlString + PreferenceUtils.loadString(context, Const.StringKeys.AD_ID)
        } else {
            urlString
        }
    }

    private fun isGoogleForm(uri: Uri): Boolean {
        return if (uri.host == "docs.google.com") {
            val segments = uri.pathSegments
            val isForms = segments.contains("forms")
            val isViewForm = uri.lastPathSegment == "viewform"
            isForms && isViewForm
        } else {
            false
        }
    }

    private fun isValidUrl(url: String): Boolean {
        return HttpUtils.startsWithHttp(url)
    }

    fun handleIntent(context: Context, intent: Intent, callback: (URLScheme) -> Unit) {
        val uri: Uri? = intent.data
        val scheme = schemeFromUri(context, uri)
        callback.invoke(scheme)
    }

    internal fun schemeFromUri(context: Context, uri: Uri?): URLScheme {
        uri ?: return URLScheme.Launch

        // Only the host is matched here; the URI scheme is never checked.
        return when (uri.host) {
            "web" -> {
                val url = uri.getQueryParameter("url") ?: return URLScheme.Launch

                return if (isValidUrl(url)) {
                    URLScheme.Web(appendIdIfNeeded(url, context))
                } else {
                    URLScheme.Launch
                }
            }
            else -> {
                URLScheme.Launch
            }
        }
    }
}
