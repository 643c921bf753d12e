/*
 * Renders a drawable resource into a new bitmap at the drawable's size, with a solid colour behind
 * it, for callers that need a Bitmap rather than a Drawable.
 */
package jp.welverix.ads.mediation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat

internal object ResourceUtil {

    /**
     * Draws the drawable resourceId at its own size over a background filled with color.
     */
    fun createBitmap(context: Context, resourceId: Int, color: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, resourceId)!!
        // A drawable without an intrinsic size reports -1, and Bitmap.createBitmap rejects sides
        // below 1, so each side is kept at 1 pixel or more.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(color)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
