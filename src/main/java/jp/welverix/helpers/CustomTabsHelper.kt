/*
 * Builds and launches Custom Tabs intents that use the app's opaque toolbar color, custom slide
 * animations, a back-arrow close icon and, for shareable content, a share action button. Both
 * createCustomTabsIntent and openUrl first call getPackageNameToUse. That method picks a browser
 * package that handles both VIEW intents and the Custom Tabs service, and caches it in
 * packageNameToUse. When no package is found, createCustomTabsIntent returns null and openUrl
 * shows an error toast instead of launching anything. The cached field is shared state with no
 * locking.
 */
package jp.welverix.helpers

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import jp.welverix.R
import jp.welverix.model.content.WebAppContent
import jp.welverix.services.ChromeActionReceiver

object CustomTabsHelper {

    private const val TAG = "CustomTabsHelper"
    private const val STABLE_PACKAGE = "com.android.chrome"
    private const val BETA_PACKAGE = "com.chrome.beta"
    private const val DEV_PACKAGE = "com.chrome.dev"
    private const val CANARY_PACKAGE = "com.chrome.canary"
    private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"
    private const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"
    /**
     * Holds the package chosen by getPackageNameToUse. While it holds a non-empty value no
     * PackageManager query runs, so a browser installed or removed later is ignored until this
     * field is reset. A null result is not cached, so the lookup runs again on the next call.
     */
    internal var packageNameToUse: String? = null

    /**
     * Goes through all apps that handle VIEW intents and have a warmup service. Picks
     * the one chosen by the user if there is one, otherwise makes a best effort to return a
     * valid package name.
     *
     * This is **not** threadsafe.
     *
     * @param context {@link Context} to use for accessing [PackageManager].
     * @return The package name recommended to use for connecting to custom tabs related components.
     */
    private fun getPackageNameToUse(context: Context): String? {
        if (!packageNameToUse.isNullOrEmpty()) return packageNameToUse

        // Get default VIEW intent handler.
        val packageManager = context.packageManager
        // Any https URL works here; it only serves to find the apps that handle ordinary web
        // links.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"))
        // With no flags this returns the user's default handler. When no default is set it can be
        // the system chooser, whose package then fails the contains check further down.
        val defaultHandlerInfo = packageManager.resolveActivity(activityIntent, 0)
        val defaultHandlerPackageName: String? = defaultHandlerInfo?.activityInfo?.packageName

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList = packageManager
                .queryIntentActivities(activityIntent, PackageManager.MATCH_ALL)
        val packagesSupportingCustomTabs = ArrayList<String>()
        // MATCH_ALL lists every handler, not only defaults. Each one is kept only if the same
        // package also exposes the Custom Tabs connection service, tested by resolving a service
        // intent restricted to that package.
        for (info: ResolveInfo in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.`package` = info.activityInfo.packageName
            // Check if this package also resolves the Custom Tabs service.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs
                        .add(info.activityInfo.packageName)
            }
        }

        // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
        // and service calls.
        if (packagesSupportingCustomTabs.isEmpty()) {
            packageNameToUse = null
        } else if (packagesSupportingCustomTabs.size == 1) {
            // A single candidate wins outright, even if it is not the default handler.
            packageNameToUse = packagesSupportingCustomTabs[0]
        } else if (!TextUtils.isEmpty(defaultHandlerPackageName)
                && !hasSpecializedHandlerIntents(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultHandlerPackageName)) {
            // With several candidates, the default handler wins only if it is itself a candidate
            // and no handler declares a filter with both a host and a path. For example,
            // candidates [A, B] with default B and no such filter picks B.
            packageNameToUse = defaultHandlerPackageName
        } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
            // Otherwise the hard-coded packages are tried in a fixed order: stable, beta, dev,
            // canary, local. If none of them is present, packageNameToUse is left as it was, which
            // at this point is null or empty.
            packageNameToUse = STABLE_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
            packageNameToUse = BETA_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
            packageNameToUse = DEV_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(CANARY_PACKAGE)) {
            packageNameToUse = CANARY_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
            packageNameToUse = LOCAL_PACKAGE
        }
        return packageNameToUse
    }


    /**
     * Used to check whether there is a specialized handler for a given intent.
     * @param intent The intent to check with.
     * @return Whether there is a specialized handler for the given intent.
     */
    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            // GET_RESOLVED_FILTER fills ResolveInfo.filter, so the data authorities and paths of
            // each handler's intent filter can be inspected.
            val handlers: List<ResolveInfo> = pm.queryIntentActivities(
                    intent,
                    PackageManager.GET_RESOLVED_FILTER)
            if (handlers.size == 0) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                // A handler counts as specialized only if its filter names at least one authority
                // and at least one path, such as one host with a path prefix. A filter with a host
                // but no path is skipped.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
            // Any RuntimeException from the package query is logged and treated as "no specialized
            // handler", so selection falls through to the fixed package list.
            Log.e(TAG, "Runtime exception while getting specialized handlers")
        }

        return false
    }

    /**
     * Returns a configured CustomTabsIntent without launching it, or null when no Custom Tabs
     * package is available. The request value is only passed on to ChromeActionReceiver when
     * building the share PendingIntent. The URL is supplied later, when the caller launches the
     * intent.
     */
    fun createCustomTabsIntent(context: Context, webAppContent: WebAppContent, request: Int): CustomTabsIntent? {
        var customTabsIntent: CustomTabsIntent? = null
        val openIntent = Intent(Intent.ACTION_VIEW)
        // ツールバー色は不透明にする
        val color = context.getColor(R.color.primary) or 0xff000000.toInt()

        // The value 1 is the Custom Tabs constant for showing the page title in the toolbar.
        openIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)

        // The enter animation is not put on the intent. It goes to the CustomTabsIntent as its
        // start bundle, while the exit animation travels inside the intent for the browser to play
        // when the tab closes.
        val enterAnimationBundle = ActivityOptions.makeCustomAnimation(context, R.anim.activity_open_enter, R.anim.activity_open_exit).toBundle()
        val exitAnimationBundle = ActivityOptions.makeCustomAnimation(context, R.anim.activity_close_enter, R.anim.activity_close_exit)

        openIntent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", exitAnimationBundle.toBundle())

        // 閉じるボタンを設定する
        val closeButtonIcon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back)
        // The close icon is sent as a decoded Bitmap extra rather than a resource ID.
        openIntent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", closeButtonIcon)

        // 共有ボタンを設定する
        if (webAppContent.isShareable) {
            val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_share)
            val description = context.getString(R.string.share_button_label)
            // Tapping the share button fires this PendingIntent, which is built from the content
            // and the request value.
            val actionIntent = ChromeActionReceiver.createChromeSharePendingIntent(context, webAppContent, request)
            val actionBundle = Bundle()
            // The action button bundle uses the Custom Tabs custom-action keys; ID 0 identifies
            // this single button.
            actionBundle.putInt("android.support.customtabs.customaction.ID", 0)
            actionBundle.putParcelable("android.support.customtabs.customaction.ICON", icon)
            actionBundle.putString("android.support.customtabs.customaction.DESCRIPTION", description)
            actionBundle.putParcelable("android.support.customtabs.customaction.PENDING_INTENT", actionIntent)
            openIntent.putExtra("android.support.customtabs.extra.ACTION_BUTTON_BUNDLE", actionBundle)
            // Tinting is off, so the share icon keeps its own colors.
            openIntent.putExtra("android.support.customtabs.extra.TINT_ACTION_BUTTON", false)
        }

        val packageName = getPackageNameToUse(context)
        if (packageName != null) {
            // セッションが未設定なら空のセッションを設定する
            if (!openIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                val bundle = Bundle()
                // The session key is present even with a null binder. Its presence is what marks
                // the intent as a Custom Tabs request for the browser, even without a bound
                // service connection.
                bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                openIntent.putExtras(bundle)
            }

            openIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)

            val colorBundle = Bundle()
            // The color has its alpha byte forced to 0xFF; for example, 0x803F51B5 becomes
            // 0xFF3F51B5.
            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color)
            openIntent.putExtras(colorBundle)

            // customTabsIntent is only assigned in this branch, so it stays null when no package
            // was found.
            customTabsIntent = CustomTabsIntent(openIntent, enterAnimationBundle)

            // Pinning the package makes the launch open in the chosen browser instead of showing
            // an app chooser.
            customTabsIntent.intent.`package` = packageName
            customTabsIntent.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", false)
        }

        return customTabsIntent
    }

    /**
     * Converts the string with Uri.parse and delegates; no validation of the string happens here.
     */
    fun openUrl(context: Context, url: String) {
        val uri = Uri.parse(url)
        openUrl(context, uri)
    }

    /**
     * Builds the same intent as createCustomTabsIntent, minus the share button, and starts it at
     * once. A missing package and a missing activity both end in the same error toast.
     */
    fun openUrl(context: Context, uri: Uri) {
        val openIntent = Intent(Intent.ACTION_VIEW)
        // ツールバー色は不透明にする
        val color = context.getColor(R.color.primary) or 0xff000000.toInt()

        openIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)

        val enterAnimationBundle = ActivityOptions.makeCustomAnimation(context, R.anim.activity_open_enter, R.anim.activity_open_exit).toBundle()
        val exitAnimationBundle = ActivityOptions.makeCustomAnimation(context, R.anim.activity_close_enter, R.anim.activity_close_exit)

        openIntent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", exitAnimationBundle.toBundle())

        // 閉じるボタンを設定する
        val closeButtonIcon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back)
        openIntent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", closeButtonIcon)

        val packageName = getPackageNameToUse(context)
        if (packageName != null) {
            // セッションが未設定なら空のセッションを設定する
            if (!openIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                val bundle = Bundle()
                bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                openIntent.putExtras(bundle)
            }

            openIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)

            val colorBundle = Bundle()
            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color)
            openIntent.putExtras(colorBundle)

            openIntent.`package` = packageName
            openIntent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", false)

            try {
                openIntent.data = uri
                // The second argument applies the enter animation; the exit animation was already
                // set as an extra.
                context.startActivity(openIntent, enterAnimationBundle)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, context.resources.getString(R.string.article_open_error), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Reached when getPackageNameToUse found no Custom Tabs browser, so nothing is
            // launched.
            Toast.makeText(context, context.getText(R.string.article_open_error), Toast.LENGTH_SHORT).show()
        }
    }
}
