/*
 * Turns a web-page component of an article body into a full-width WebView with a bottom margin.
 * The URL, the optional height and the scroll flag are read once, when the object is built. Each
 * convertView call then makes a new WebView from them and starts loading the URL.
 */
package jp.welverix.parser.data

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import jp.welverix.R
import jp.welverix.parser.NativeData
import jp.welverix.util.ScreenUtils
import org.json.JSONObject

/**
 * 本文中のWebページ. "url" is required; "height" (dp) and "isScrollable" are optional: without them
 * the view wraps its content and scrolls.
 */
data class Web(private val component: JSONObject) : NativeData<WebView>() {
    private val url = url(component)
    private val height: Int? = if (component.has("height")) height(component) else null
    /**
     * A missing flag means scrollable; only an explicit false stops the page from scrolling.
     */
    private val scrollable: Boolean = if (component.has("isScrollable")) isScrollable(component) else true

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun convertView(context: Context): WebView {
        val webView = WebView(context)
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height?.let { ScreenUtils.changeDip(context, it) } ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.large_margin))
        webView.layoutParams = layoutParams
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (!scrollable) {
            // Drags go to the article's scroll view instead of the page.
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            // Returning true for ACTION_MOVE consumes the moves, so the page never sees them,
            // while down and up still reach it and taps keep working.
            webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        }
        webView.loadUrl(url)
        return webView
    }
}
