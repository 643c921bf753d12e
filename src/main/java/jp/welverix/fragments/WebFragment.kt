/*
 * Shows a single page in a WebView, with a progress bar visible while a page loads. The URL comes
 * from the arguments, set by newInstance or by a settings header's extra, and is loaded once the
 * view is created. The WebView is kept in a nullable field, so onResume and onPause forward to it
 * and do nothing before a view exists.
 */
package jp.welverix.fragments

import android.annotation.SuppressLint
import android.app.Fragment
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import jp.welverix.R

/**
 * URLのページをWebViewで表示するFragment (framework Fragment, hosted by WebActivity and by
 * SettingContainerActivity for settings headers).
 */
class WebFragment : Fragment() {

    companion object {
        /**
         * A settings header passes the page as `<extra android:name="args_url" .../>`.
         */
        const val ARGS_URL = "args_url"

        fun newInstance(url: String?): WebFragment = WebFragment().apply {
            arguments = Bundle().apply { putString(ARGS_URL, url) }
        }
    }

    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressBar = view.findViewById<ProgressBar>(R.id.web_common_progress_bar)!!
        val webView = view.findViewById<WebView>(R.id.web_common)!!
        this.webView = webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Setting a client that does not override shouldOverrideUrlLoading keeps followed links
        // inside this WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each load, including a link followed inside the page, shows the bar again until
                // onPageFinished hides it.
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }
        }
        // Back goes through the page history before it leaves the screen.
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
                webView.goBack()
                true
            } else {
                false
            }
        }
        // Header extras arrive as CharSequence, newInstance's as String.
        val url = arguments?.getCharSequence(ARGS_URL)?.toString()
        // A missing URL and a blank one both leave the WebView empty.
        if (!url.isNullOrBlank()) {
            webView.loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }
}
