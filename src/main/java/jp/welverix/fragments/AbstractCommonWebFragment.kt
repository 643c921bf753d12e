/*
 * Base for fragments that show one URL from their arguments in a WebView with a progress bar. Once
 * the view exists, it wires the subclass's view and chrome clients, turns on JavaScript, DOM
 * storage, zoom and geolocation, sends the back key to web history, and then calls the subclass's
 * loadUrl. The WebView follows the fragment's pause and resume and is destroyed with its view.
 */
package jp.welverix.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import jp.welverix.R

abstract class AbstractCommonWebFragment : Fragment() {

    companion object {
        const val ARG_URL = "args_url"
    }

    var webView: WebView? = null
    var progress: ProgressBar? = null

    /**
     * These subclass hooks are called from initializeWebView in this order: view client, then
     * chrome client, then loadUrl after the settings are applied.
     */
    abstract fun createCommonWebViewClient(progress: ProgressBar?): CommonWebViewClient
    abstract fun createCommonWebChromeClient(): CommonWebChromeClient
    abstract fun loadUrl(url: String)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_common_web, null)
    }

    override fun onPause() {
        super.onPause()
        this.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.webView?.onResume()
    }

    override fun onDestroyView() {
        // The WebView is destroyed before super and the fields are nulled, so later pause or
        // resume calls become null-safe no-ops.
        this.webView?.destroy()
        this.webView = null
        this.progress = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeWebView(view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView(view: View) {
        // Progress is assigned before the client is created because the client factory receives
        // it.
        this.progress = view.findViewById<View>(R.id.web_common_progress_bar) as ProgressBar
        this.webView = view.findViewById<View>(R.id.web_common) as WebView
        this.webView?.let { wv: WebView ->
            wv.webViewClient = createCommonWebViewClient(this.progress)
            wv.webChromeClient = createCommonWebChromeClient()

            // settings
            wv.settings.javaScriptEnabled = true
            wv.settings.loadWithOverviewMode = true
            wv.settings.useWideViewPort = true
            wv.settings.domStorageEnabled = true
            wv.settings.builtInZoomControls = true
            wv.settings.setGeolocationEnabled(true)
            wv.setOnKeyListener(object: View.OnKeyListener {
                override fun onKey(p0: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // Back is consumed only on key-up and only when the page has history; in every
                    // other case false leaves the key to the host.
                    return if (keyCode === KeyEvent.KEYCODE_BACK) {
                        if (event.action === KeyEvent.ACTION_UP) {
                            if (wv.canGoBack()) {
                                // goBack runs from the handler as a later message rather than
                                // inside the key callback.
                                this@AbstractCommonWebFragment.handler.sendEmptyMessage(1)
                                return true
                            }
                        }
                        false
                    } else false
                }
            })

            // A missing URL argument becomes an empty string, which is still passed to loadUrl.
            val url = this.arguments?.getString(ARG_URL) ?: ""
            this.loadUrl(url)
        }
    }

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    webViewGoBack()
                }
            }
        }
    }

    private fun webViewGoBack() {
        this.webView?.goBack()
    }
}
