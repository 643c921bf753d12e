/*
 * Shows the report form for one post in a WebView and closes its activity when the page asks to.
 * newInstance stores the post id in the arguments. Once the view exists, the toolbar and then the
 * WebView are set up, and the form URL with the id is loaded. Links on the form's host stay
 * inside, other hosts open in an external browser, and the WebView's pause, resume and destroy
 * follow the fragment's lifecycle.
 */
package jp.welverix.fragments

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import java.net.URI

import jp.welverix.R
import jp.welverix.util.L
import jp.welverix.util.ShareUtils

/**
 * 投稿を通報するWebページを表示するFragment. Same page handling as UGCWebPostFragment, without the
 * photo picker.
 */
class UGCWebReportFragment : Fragment() {
    companion object {
        /**
         * Its host decides which links stay in the WebView. The reported post goes in the "id"
         * query parameter.
         */
        private const val URL = "https://app.example/pages/coronavirus/ugc/report"
        private const val ARGS_ID = "args_id"

        fun newInstance(id: String?): UGCWebReportFragment = UGCWebReportFragment().apply {
            arguments = Bundle().apply { putString(ARGS_ID, id) }
        }
    }

    @Suppress("LateinitUsage")
    private lateinit var webView: WebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the post screen's layout; this code needs only its toolbar and web_view ids.
        return inflater.inflate(R.layout.fragment_ugc_web_post, container, false)
    }

    private fun initializeToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.title = requireContext().getString(R.string.ugc_report_title)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24)
        toolbar.setNavigationOnClickListener {
            // Closing from the toolbar sets no result, unlike the close-modal link.
            activity?.finish()
        }
    }

    private fun reportUrl(): String {
        val id = arguments?.getString(ARGS_ID)
        // Without an id the form page opens empty.
        return if (id.isNullOrBlank()) URL else Uri.parse(URL).buildUpon().appendQueryParameter("id", id).build().toString()
    }

    private fun initializeWebView(view: View) {
        webView = view.findViewById<WebView>(R.id.web_view)!!
        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val uri = request.url
                L.d("UGCWebReportFragment shouldOverrideUrlLoading uri: $uri")
                if (uri.scheme == "welverix" && uri.host == "close-modal") {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                    return true
                }

                // 別ドメインの場合は外部ブラウザで開く
                if (uri.host != URI(URL).host) {
                    // A URI with no host, such as mailto:, also differs from URL's host, so such
                    // links go to the browser as well, as do other subdomains.
                    ShareUtils.openBrowser(requireContext(), uri)
                    return true
                }
                // The default returns false, so the WebView loads same-host links itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // Only the key-up of Back is consumed, and only while there is history; key-down, and Back
        // with no history, return false and reach the activity.
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
                webView.goBack()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // Loaded only after the settings and the client are in place, so the form runs with
        // JavaScript and DOM storage from its first page.
        webView.loadUrl(reportUrl())
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroyView() {
        // The WebView ends with the fragment's view; a new view finds and loads a new one in
        // onViewCreated.
        webView.destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeToolbar(view)
        initializeWebView(view)
    }
}
