/*
 * Renders a text component as a TextView. The text is wrapped in its HTML tag and parsed to spans,
 * its links are rerouted to CustomTabsHelper, and the whole string is sized by the tag. Both tag
 * and text are read at construction, so either missing key throws JSONException even when
 * shouldOverrideTag is set.
 */
package jp.welverix.parser.data

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import jp.welverix.R
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.parser.HTMLTag
import jp.welverix.parser.NativeData
import jp.welverix.parser.fromHtml
import org.json.JSONObject

data class Text(private val component: JSONObject, private val shouldOverrideTag: Boolean = false) : NativeData<TextView>() {
    private val tag = tag(component)
    private val text = text(component)

    override fun convertView(context: Context): TextView {
        /*
            htmlに変換して表示する
         */
        val textView = TextView(context)
        // For example, tag "h2" and text "Hi" give "<h2>Hi</h2>", or "<p>Hi</p>" when
        // shouldOverrideTag is set.
        val spanned = if (shouldOverrideTag) {
            fromHtml("<p>$text</p>")
        } else {
            fromHtml("<$tag>$text</$tag>")
        }
        val builder = SpannableStringBuilder(spanned)
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration. Each link keeps its range and flags but opens through CustomTabsHelper.
        builder.getSpans(0, builder.length, URLSpan::class.java).forEach { span: URLSpan ->
            val start = builder.getSpanStart(span)
            val end = builder.getSpanEnd(span)
            val flag = builder.getSpanFlags(span)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CustomTabsHelper.openUrl(context, span.url)
                }
            }, start, end, flag)
            builder.removeSpan(span)
        }
        // dip=false makes the size count as pixels, matching getDimensionPixelSize, and the span
        // covers every character.
        builder.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(getNativeFontSize()), false), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // COMPLEX_UNIT_PX returns the value unchanged, so the extra line spacing equals the
        // dimension in pixels, with multiplier 1.
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(getLineSpanSize()), context.resources.displayMetrics), 1F)
        textView.text = builder
        textView.includeFontPadding = false
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return textView
    }

    private fun getNativeFontSize(): Int {
        // Size comes from the tag field even when shouldOverrideTag wrapped the text in <p>; any
        // tag other than h1–h6 gets native_text_font_size.
        return when (HTMLTag.from(tag)) {
            HTMLTag.H1 -> R.dimen.h1_text_font_size
            HTMLTag.H2 -> R.dimen.h2_text_font_size
            HTMLTag.H3 -> R.dimen.h3_text_font_size
            HTMLTag.H4 -> R.dimen.h4_text_font_size
            HTMLTag.H5 -> R.dimen.h5_text_font_size
            HTMLTag.H6 -> R.dimen.h6_text_font_size
            HTMLTag.UNDEFINED -> R.dimen.native_text_font_size
        }
    }

    private fun getLineSpanSize(): Int {
        return when (HTMLTag.from(tag)) {
            // All six heading tags share one line spacing, and everything else uses the title
            // spacing.
            HTMLTag.H1, HTMLTag.H2, HTMLTag.H3, HTMLTag.H4, HTMLTag.H5, HTMLTag.H6 -> {
                R.dimen.native_header_line_space
            }
            HTMLTag.UNDEFINED -> {
                R.dimen.native_title_font_line_space
            }
        }
    }
}
