/*
 * Opens a URL in a Custom Tab after copying caller-supplied extras onto the tab's intent. The URL
 * is set after the extras. The intent is then started with the given activity options. A second
 * helper builds close-button bitmaps through ResourceUtil.
 */
package jp.welverix.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

internal object ChromeCustomTabsHelper {

    @Throws(ActivityNotFoundException::class)
    fun openCCT(context: Context, extras: Bundle?, activityOptions: Bundle?, url: String) {
        val customTabsIntent = CustomTabsIntent.Builder().build().apply {
            extras?.let {
                // Each value is tested in turn against Bitmap, String, Boolean, Int and Bundle, so
                // the matching typed putExtra overload is used. A null extras bundle skips all
                // copying.
                it.keySet().forEach { key ->
                    when {
                        it[key] is Bitmap -> intent.putExtra(key, it[key] as Bitmap)
                        it[key] is String -> intent.putExtra(key, it[key] as String)
                        it[key] is Boolean -> intent.putExtra(key, it[key] as Boolean)
                        it[key] is Int -> intent.putExtra(key, it[key] as Int)
                        it[key] is Bundle -> intent.putExtra(key, it[key] as Bundle)
                        else -> {
                            // Unsupported value types are not forwarded
                            val message = "Not supported cct key: $key, value: ${it[key]}"
                        }
                    }
                }
            }
            intent.data = Uri.parse(url)
        }

        // When no activity can handle the intent, this throws the ActivityNotFoundException
        // declared above instead of returning.
        ContextCompat.startActivity(context, customTabsIntent.intent, activityOptions)
    }

    /**
     * The color defaults to transparent when the caller omits it.
     */
    fun createCloseButtonIcon(context: Context, resourceId: Int, color: Int = Color.TRANSPARENT): Bitmap {
        return ResourceUtil.createBitmap(context, resourceId, color)
    }
}
