/*
 * Bottom-sheet dialog that shows a page from a string-resource URL in a WebView under a toolbar
 * with a close button. onViewCreated binds the views, then sets up the toolbar and the WebView.
 * Links on the page's own host stay inside the sheet, and any other host opens in an external
 * browser. When shown, the sheet opens at full height and cannot be dragged, while the back key
 * walks web history.
 */
package jp.welverix.fragments

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.net.URI

import jp.welverix.R
import jp.welverix.util.ShareUtils

class MapInformationFragment: BottomSheetDialogFragment() {
    private var webView: WebView? = null
    private var toolbar: Toolbar? = null

    private fun initToolbar() {
        val navigationIcon = this.requireContext().getDrawable(R.drawable.ic_baseline_close_24)
        this.toolbar?.navigationIcon = navigationIcon
        this.toolbar?.title = requireContext().getString(R.string.map_information_text)
        this.toolbar?.setNavigationOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // cancel, unlike dismiss, also runs any cancel listener set on the dialog.
                dialog?.cancel()
            }
        })
    }

    private fun initWebView() {
        // Without a context no URL can be read, so the WebView stays unloaded.
        val requestURL = context?.getString(R.string.url_map_information) ?: return
        webView?.let { wv: WebView ->
            // settings
            wv.settings.javaScriptEnabled = true
            wv.settings.loadWithOverviewMode = true
            wv.settings.useWideViewPort = true
            wv.settings.builtInZoomControls = false
            // The initial scale is a percentage; a value this small, with overview mode and wide
            // viewport, starts the page as far zoomed out as allowed.
            wv.setInitialScale(1)
            // Transparent, so whatever lies behind the WebView shows through until the page
            // paints.
            wv.setBackgroundColor(Color.TRANSPARENT)
            wv.webViewClient = object: WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest
                ): Boolean {
                    val requestUri = request.url
                    // Hosts compare exactly, so a subdomain of the page's host counts as foreign
                    // and opens in the browser; returning true keeps the WebView from loading it.
                    return if (requestUri.host != URI(requestURL).host) {
                        ShareUtils.openBrowser(requireContext(), requestUri)
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }
            wv.setOnKeyListener(object: View.OnKeyListener {
                override fun onKey(p0: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // As in the base web fragment, only the key-up of back is consumed, and only
                    // when there is history to go back to.
                    return if (keyCode === KeyEvent.KEYCODE_BACK) {
                        if (event.action === KeyEvent.ACTION_UP) {
                            if (wv.canGoBack()) {
                                this@MapInformationFragment.handler.sendEmptyMessage(1)
                                return true
                            }
                        }
                        false
                    } else false
                }
            })
            wv.loadUrl(requestURL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_map_information, container, false)
        // The listener runs once the dialog is shown and laid out, so the sheet's measured height
        // is available.
        dialog?.setOnShowListener { shownDialog: DialogInterface ->
            val bottomSheetDialog = shownDialog as BottomSheetDialog
            val sheetContainer = bottomSheetDialog.findViewById<View?>(R.id.design_bottom_sheet)
            sheetContainer?.let {
                // A peek height equal to the whole sheet makes the collapsed state show all of it,
                // and with dragging disabled it cannot be pulled down.
                bottomSheetDialog.behavior.peekHeight = it.height
                bottomSheetDialog.behavior.isDraggable = false
                // make bottomsheet have container's all height.
                (it.parent.parent).requestLayout()
            }
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        this.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.webView?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize must run first, because both setups reach the views through nullable fields
        // and do nothing if those are unset.
        initialize(view)
        initToolbar()
        initWebView()
    }

    private fun initialize(view: View) {
        this.toolbar = view.findViewById(R.id.toolbar)
        this.webView = view.findViewById(R.id.web_view)
    }

    override fun onDestroyView() {
        // Destroyed and nulled before super, so later pause or resume calls are no-ops.
        this.webView?.destroy()
        this.webView = null
        super.onDestroyView()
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
