package jp.welverix.parser.data

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import jp.welverix.R
import jp.welverix.parser.NativeData
import jp.welverix.util.FileUtils
import org.json.JSONObject

/**
 * 埋め込みツイート. The tweet's "url" fills the simple_tweet.html template, as in TweetWebActivity.
 */
data class Tweet(private val component: JSONObject) : NativeData<WebView>() {
    /**
     * Required: a component without "url" throws when Tweet is constructed.
     */
    private val url = url(component)

    @SuppressLint("SetJavaScriptEnabled")
    override fun convertView(context: Context): WebView {
        val webView = WebView(context)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.large_margin))
        webView.layoutParams = layoutParams
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The template takes the HTML-escaped tweet URL, then the background colour.
        val html = String.format(FileUtils.loadAssetsFile(context, "simple_tweet.html"), TextUtils.htmlEncode(url), "#fafafa")
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        return webView
    }
}
