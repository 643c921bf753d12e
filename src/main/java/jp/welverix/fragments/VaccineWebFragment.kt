/*
 * The activity uses this web fragment for one fixed page prefix. It loads with a platform header
 * and with zoom controls off. Only hosts in a fixed list load inside the WebView, and any other
 * host opens in an external browser.
 */
package jp.welverix.fragments

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar

import jp.welverix.util.L
import jp.welverix.util.ShareUtils

class VaccineWebFragment: AbstractCommonWebFragment() {

    private fun createCustomHeader(): Map<String, String> {
        return mapOf(
            "X-WELVERIX-PLATFORM" to "android"
        )
    }

    private fun isAllowHosts(url: Uri): Boolean {
        val urlHost = url.host
        // Hosts must match exactly; the last entry is the host of the same prefix the activity
        // routes here. A URL with no host never matches.
        val allowedHosts = listOf(
            "company.example",
            "portal.example",
            "partner-one.example",
            "partner-two.example",
            Uri.parse("https://portal.example/pages/yosoku").host
        )
        return allowedHosts.any {
            it == urlHost
        }
    }

    override fun createCommonWebChromeClient(): CommonWebChromeClient {
        return CommonWebChromeClient()
    }

    override fun createCommonWebViewClient(progress: ProgressBar?): CommonWebViewClient {
        return object: CommonWebViewClient(this.progress) {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val requestUri = request.url
                L.d(requestUri.host.toString())
                // After a non-listed URL is handed to the browser, returning true keeps the
                // WebView on its current page.
                return if (isAllowHosts(requestUri) != true) {
                    ShareUtils.openBrowser(requireContext(), request.url)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
    }

    override fun loadUrl(url: String) {
        this.webView?.settings?.builtInZoomControls = false
        // The platform header goes only with this initial request.
        this.webView?.loadUrl(url, createCustomHeader())
    }
}
