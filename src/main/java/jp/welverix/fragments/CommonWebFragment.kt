/*
 * This variant of the base fragment uses the plain view and chrome clients and loads the URL with
 * no extra headers.
 */
package jp.welverix.fragments

import android.widget.ProgressBar

class CommonWebFragment : AbstractCommonWebFragment() {

    override fun createCommonWebViewClient(progress: ProgressBar?): CommonWebViewClient {
        return CommonWebViewClient(this.progress)
    }

    override fun createCommonWebChromeClient(): CommonWebChromeClient {
        return CommonWebChromeClient()
    }

    override fun loadUrl(url: String) {
        this.webView?.loadUrl(url)
    }
}
