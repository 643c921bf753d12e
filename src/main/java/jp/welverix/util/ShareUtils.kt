/*
 * Builds and starts intents for opening pages and sharing text, and tags some links for the in-app
 * browser. makeUrlForInnerBrowser adds a ref parameter only for hosts under one domain.
 * openBrowser sends a VIEW intent straight to the first matching activity, or shows a chooser if
 * none is found. shareIntent wraps the text in a chooser, or returns null when the item says it
 * can't be shared.
 */
package jp.welverix.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.net.MalformedURLException
import java.net.URL
import jp.welverix.BuildConfig
import jp.welverix.R
import jp.welverix.model.content.Shareable

object ShareUtils {
    fun makeUrlForInnerBrowser(url: String): String {
        if (url.isEmpty()) return url

        // An empty or malformed URL is returned unchanged, without the ref parameter.
        val urlObj = try {
            URL(url)
        } catch (e: MalformedURLException) {
            return url
        }

        val host = urlObj.host

        // 自社ドメインならrefパラメータを付与
        val regex = Regex("([^.]+\\.)*corp-site\\.example")
        // The regex must match the whole host, so the domain itself and any of its subdomains
        // match. A host that only contains the domain followed by more labels does not match.
        if (!regex.matches(host)) return url

        // The separator depends on whether a query already exists: "…/a?p=1" becomes
        // "…/a?p=1&ref=nd_app", and "…/a" becomes "…/a?ref=nd_app".
        return if (urlObj.query != null) {
            url + "&ref=nd_app"
        } else {
            url + "?ref=nd_app"
        }
    }

    fun openArticleWithBrowser(context: Context, parseId: String) {
        // Debug builds ignore parseId and always open a fixed page.
        val url = when (BuildConfig.BUILD_TYPE) {
            "debug" -> "https://company.example"
            else -> "https://shortlink.example/" + parseId
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openBrowser(context: Context, uri: Uri) {
        val i = Intent(Intent.ACTION_VIEW, uri).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        // The first activity in the package manager's result is launched directly. An empty result
        // falls through to the chooser below.
        val list = context.packageManager.queryIntentActivities(i, PackageManager.MATCH_ALL)

        list.firstOrNull()?.let {
            val packageName = it.activityInfo.packageName
            val name = it.activityInfo.name
            i.component = ComponentName(packageName, name)
            context.startActivity(i)
        } ?: context.startActivity(Intent.createChooser(i, "ブラウザ一覧"))
    }

    fun shareIntent(context: Context, shareable: Shareable): Intent? {
        // Returns null when the item says it can't be shared, so callers must handle null.
        if (!shareable.isShareable) return null

        val i = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareable.text)
        }
        return Intent.createChooser(i, context.getString(R.string.share_chooser_title))
    }

    fun toGooglePlay(context: Context) {
        val i = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse("market://details?id=jp.welverix")
        }
        context.startActivity(i)
    }
}
