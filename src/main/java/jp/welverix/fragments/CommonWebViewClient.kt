/*
 * Toggles the progress bar from page-load callbacks: it is shown when a page starts, made
 * invisible when it finishes, and removed from layout on an error.
 */
package jp.welverix.fragments

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.view.isGone
import androidx.core.view.isInvisible

open class CommonWebViewClient(private val progress: ProgressBar?): WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        this.progress?.isInvisible = true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        this.progress?.isInvisible = false
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Unlike invisible, GONE frees the bar's space; the next onPageStarted sets it visible
        // again.
        this.progress?.isGone = true
    }
}
