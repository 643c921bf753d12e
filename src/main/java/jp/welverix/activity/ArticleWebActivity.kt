/*
 * Shows one web article inside the app, taken from a WebAppContent and a tab id carried in the
 * launch intent. onCreate must set the layout, the WebViewClient and the WebView settings before
 * getUrlFromIntent loads the page, because the lazy webView lookup and the progress bar both need
 * the inflated views. The toolbar is set up only after a non-blank URL has been loaded. Back walks
 * the WebView history before leaving the screen. The menu offers sharing, which is logged first,
 * and opening in an external browser; both items are hidden when the content is not shareable.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.welverix.R
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils

class ArticleWebActivity : AppCompatActivity() {

    companion object {
        private const val ARGS_ARTICLE = "article"
        private const val ARGS_TAB_ID = "tab_id"
        /**
         * The content is read back with getSerializableExtra under the same key, so whatever is
         * put here must survive that round trip.
         */
        fun makeIntentWithWebArticle(context: Context, content: WebAppContent, tabId: Int): Intent {
            val intent = Intent(context, ArticleWebActivity::class.java)
            intent.putExtra(ARGS_ARTICLE, content)
            intent.putExtra(ARGS_TAB_ID, tabId)
            return intent
        }
    }

    /**
     * A missing extra, or one of another type, falls back to an empty WebAppContent, so title and
     * contentUrl() are always read from a non-null object.
     */
    private val webAppContent by lazy {
        intent.getSerializableExtra(ARGS_ARTICLE) as? WebAppContent ?: WebAppContent()
    }

    /**
     * Stays -1 until getUrlFromIntent reads the extra, and remains -1 when the extra is absent;
     * onStart runs after onCreate, so its log sees the value that was read.
     */
    private var tabId: Int = -1

    /**
     * The lookup is lazy and uses !!, so the first access must come after setContentView in
     * onCreate.
     */
    private val webView: WebView by lazy {
        findViewById<WebView>(R.id.web_article)!!
    }

    private fun getUrlFromIntent(intent: Intent) {
        // The tab id is read before the blank-URL check, so it is kept even when no page is
        // loaded.
        tabId = intent.getIntExtra(ARGS_TAB_ID, -1)
        val url = webAppContent.contentUrl()
        // With a blank URL nothing is loaded and initToolbar is skipped.
        if (url.isBlank()) {
            return
        }

        webView.loadUrl(ShareUtils.makeUrlForInnerBrowser(url))
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)!!
        toolbar.title = webAppContent.title
        toolbar.setTitleTextColor(this.getColor(R.color.black))
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    override fun onBackPressed() {
        // Back steps through the WebView's own history first and closes the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_web)

        val bar = findViewById<ProgressBar>(R.id.progressBar)!!

        // The client is installed before loadUrl, so the first load already shows the bar on start
        // and hides it on finish.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, s: String) {
                super.onPageFinished(webView, s)
                bar.visibility = View.GONE
            }

            override fun onPageStarted(webView: WebView, s: String, favicon: Bitmap?) {
                super.onPageStarted(webView, s, favicon)
                bar.visibility = View.VISIBLE
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.builtInZoomControls = true
        // Together with overview mode and the wide viewport, this makes the page open zoomed out
        // to fit its width.
        webView.setInitialScale(1)
        // Transparent background, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0x00000000)
        getUrlFromIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_article_web, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_share -> {
                val intent = ShareUtils.shareIntent(this, webAppContent)
                // Logging and the share screen happen only when ShareUtils returns an intent; the
                // item counts as handled either way.
                intent?.let {
                    AppLog.create(this)
                            .setCategory(AppLogEventUtils.Category.Share)
                            .setName("share")
                            .setProperty("placement", GAEventUtils.SharePosition.Article.name)
                            .setProperty("title", webAppContent.title)
                            .setProperty("url", webAppContent.contentUrl())
                            .setProperty("tab", tabId)
                            .build()
                    startActivityForResult(it, Const.SHARE_REQUEST_CODE)
                }
                return true
            }
            R.id.action_open_browser -> {
                // The external browser is given the content uid, not the URL that was loaded here.
                ShareUtils.openArticleWithBrowser(this, webAppContent.uid)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides both share and open-in-browser together; shareable content keeps the menu as
        // inflated.
        if (!webAppContent.isShareable) {
            val menuShare = menu.findItem(R.id.action_share)
            menuShare.isVisible = false
            val menuOpenBrowser = menu.findItem(R.id.action_open_browser)
            menuOpenBrowser.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The screen view log includes the tab id.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", ArticleWebActivity::class.java.simpleName)
                .setProperty("tab", tabId)
                .build()
    }
}
