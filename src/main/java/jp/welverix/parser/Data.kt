/*
 * Declares the covariant contract through which each parsed item builds its own View, and an
 * HTML-to-Spanned helper that chooses the API by platform version.
 */
package jp.welverix.parser

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View

interface Data<out T : View> {
    fun convertView(context: Context): T
}

/**
 * From API 24 (N) the flags overload is used in legacy mode; older releases only offer the
 * single-argument form.
 */
fun fromHtml(source: String): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(source)
    }
}
