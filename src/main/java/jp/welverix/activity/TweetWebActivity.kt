/*
 * Shows one tweet in a WebView by filling an HTML asset template with the HTML-encoded content URL
 * and a background colour, and closes with a toast when the URL is blank. A progress bar follows
 * page loads, and a large banner ad pinned to the bottom logs its impressions and opens with the
 * tab id. Back navigation walks the WebView history and reloads the cached template page at its
 * start. The share menu logs the share and starts the share intent. Lifecycle calls are forwarded
 * to the WebView, and the ad view is destroyed with the activity.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import jp.welverix.R
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.FileUtils
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils

class TweetWebActivity : AppCompatActivity() {

    companion object {
        private val ARGS_ARTICLE = "article"
        private val ARGS_TAB_ID = "tab_id"
        fun makeIntentWithWebArticle(context: Context, webAppContent: WebAppContent, tabId: Int) = Intent(context,
                TweetWebActivity::class.java).apply {
            putExtra(ARGS_ARTICLE, webAppContent)
            putExtra(ARGS_TAB_ID, tabId)
        }
    }

    /**
     * Falls back to an empty WebAppContent when the extra is missing or is not a WebAppContent;
     * loadTweetView then decides from its URL whether to show it.
     */
    private val webAppContent by lazy {
        (intent.getSerializableExtra(ARGS_ARTICLE) as? WebAppContent) ?: WebAppContent()
    }
    /**
     * -1 when the caller passed no tab id; it is sent as is in every log here.
     */
    private val tabId by lazy { intent.getIntExtra(ARGS_TAB_ID, -1) }
    private val webView by lazy {
        findViewById<WebView>(R.id.web_article)!!
    }
    /**
     * An empty string means the page has not been built yet.
     */
    private var html = ""
    /**
     * Kept so onDestroy can destroy the ad view that initAdMob added.
     */
    private var adView: AdView? = null

    private fun createAdView(): AdView {
        return AdView(this).apply {
            adSize = AdSize.LARGE_BANNER
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adListener = object : AdListener() {
                // Each loaded ad is logged as an impression for the tweet-detail placement with
                // the tab id; the text, description and image fields are sent empty.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    AppLog.create(this@TweetWebActivity)
                            .setCategory(AppLogEventUtils.Category.Ad)
                            .setName("impression")
                            .setAdPlace(AdPlace.TWEET_DETAIL)
                            .setAdType(AdTypes.AdMob)
                            .setProperty("text", "")
                            .setProperty("tab", tabId)
                            .setProperty("description", "")
                            .setProperty("image_url", "")
                            .build()
                }

                // An opened ad is logged as a click, with the same fields as the impression.
                override fun onAdOpened() {
                    super.onAdOpened()
                    AppLog.create(this@TweetWebActivity)
                            .setCategory(AppLogEventUtils.Category.Ad)
                            .setName("click")
                            .setAdPlace(AdPlace.TWEET_DETAIL)
                            .setAdType(AdTypes.AdMob)
                            .setProperty("text", "")
                            .setProperty("tab", tabId)
                            .setProperty("description", "")
                            .setProperty("image_url", "")
                            .build()
                }
            }
        }
    }

    private fun initAdMob() {
        val adView = createAdView()
        this.adView = adView
        // Full width and pinned to the bottom centre of the parent RelativeLayout, so it sits over
        // the lower part of the content.
        findViewById<RelativeLayout>(R.id.layout_parent)!!.addView(adView,
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                })

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.tool_bar)!!.apply {
            title = getString(R.string.tweet_web_title)
            setTitleTextColor(getColor(R.color.black))
            setSupportActionBar(this)
            // Shows the up arrow; its home item falls to the else branch of onOptionsItemSelected,
            // which finishes.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }
    }

    private fun loadTweetView() {
        if (webAppContent.contentUrl().isNotBlank()) {
            // The page is given as inline data with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, makeHtml(webAppContent), "text/html", "UTF-8", null)
        } else {
            Toast.makeText(this, R.string.article_open_error, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    // The HTML is built once from the asset template and cached
    private fun makeHtml(article: WebAppContent): String {
        // Later calls return the cached page even if a different article is passed.
        if (html.isNotEmpty()) return html
        // The template's format specifiers receive, in order, the HTML-escaped content URL and the
        // colour "#fafafa"; escaping stops characters such as & or quotes in the URL from breaking
        // the markup.
        html = String.format(FileUtils.loadAssetsFile(applicationContext, "simple_tweet.html"), TextUtils.htmlEncode(article.contentUrl()), "#fafafa")
        return html
    }

    override fun onBackPressed() {
        // Example: the user followed one link from the embed, so going back reaches the start of
        // the history and canGoBack turns false; the template page is then loaded again.
        if (webView.canGoBack()) {
            webView.goBack()
            if (!webView.canGoBack()) {
                loadTweetView()
            }
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tweet_web)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        // Shows the progress bar when each page starts loading and hides it when the page
        // finishes.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                progressBar.visibility = View.VISIBLE
            }
        }

        // The settings are set before loadTweetView so the first load already uses them.
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.builtInZoomControls = true
        webView.settings.domStorageEnabled = true
        loadTweetView()

        // The toolbar and the ad are set up after the load has started; a blank URL has already
        // called finish by then.
        initToolbar()
        initAdMob()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every other item, including home, closes the screen, and every item is reported as
        // handled.
        when (item.itemId) {
            R.id.action_share -> {
                // When ShareUtils returns null, nothing is logged or started; otherwise the share
                // is logged before the chooser opens.
                ShareUtils.shareIntent(this, webAppContent)?.let { intent ->
                    AppLog.create(this)
                            .setCategory(AppLogEventUtils.Category.Share)
                            .setName("share")
                            .setProperty("url", webAppContent.contentUrl())
                            .setProperty("title", webAppContent.title)
                            .setProperty("placement", GAEventUtils.SharePosition.Tweet.name)
                            .setProperty("tab", tabId)
                            .build()

                    startActivityForResult(intent, Const.SHARE_REQUEST_CODE)
                }
            }
            else -> finish()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the WebView alongside the activity.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        // The ad is destroyed and the reference cleared before the activity is torn down.
        adView?.destroy()
        adView = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The screen view log also carries the tab id, which is -1 when none was passed.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", TweetWebActivity::class.java.simpleName)
                .setProperty("tab", tabId)
                .build()
    }
}
