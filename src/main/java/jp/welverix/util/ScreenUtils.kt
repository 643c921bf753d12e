/*
 * Multiplies a value by the display density and truncates the result (10 at 1.5 gives 15), and
 * reports whether the screen size class is xlarge or larger.
 */
package jp.welverix.util

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    fun changeDip(context: Context, pixel: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (pixel * scale).toInt()
    }

    fun isXLargeTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
    }
}
