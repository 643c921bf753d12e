/*
 * Shows an earthquake or early-warning web page inside a WebView, optionally with the device
 * location in the query string. The article, tab id and source URL come from the arguments bundle
 * written by newInstance and are read back lazily. Once the view exists, initView sets up the
 * WebView and then checks the location permission. Either the fused location callback or the
 * denial path calls createUrl, which maps the source URL onto the web earthquake page and adds the
 * uuid, geo-location and accuracy queries. The fragment also handles sharing, back navigation
 * inside the WebView, screen logging, and passing pause and resume on to the WebView.
 */
package jp.welverix.fragments.content

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.net.URL

import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.logic.FusedLocationManager
import jp.welverix.logic.PermissionHandler
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ShareUtils

class EarthquakeNativeAppContentFragment : Fragment() {
    companion object {
        val ARG_ARTICLE = "arg_article"
        val ARG_TAB_ID = "arg_tab_id"
        val ARG_URL = "arg_url"

        /**
         * Packs all three values into the arguments bundle, which the lazy properties below read
         * back, so the fragment should be created here rather than with the bare constructor.
         */
        fun newInstance(
                nativeAppContent: NativeAppContent,
                tabId: Int,
                url: String): EarthquakeNativeAppContentFragment {
            val fragment = EarthquakeNativeAppContentFragment()
            val args = Bundle()
            args.putSerializable(ARG_ARTICLE, nativeAppContent)
            args.putInt(ARG_TAB_ID, tabId)
            args.putString(ARG_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * requireArguments throws IllegalStateException when no arguments bundle was set.
     */
    private val nativeAppContent by lazy { requireArguments().getSerializable(ARG_ARTICLE) as NativeAppContent }

    /**
     * Falls back to Tab.None.id when the key is absent, so logs still carry a tab value.
     */
    private val tabId by lazy { requireArguments().getInt(ARG_TAB_ID, Tab.None.id) }

    private val url: String by lazy {
        requireArguments().getString(ARG_URL, "")
    }

    /**
     * Resolved on first use through requireView, so it must not be touched before onCreateView has
     * returned the layout.
     */
    private val webView: WebView by lazy {
        requireView().findViewById<WebView>(R.id.web_common)!!
    }

    private val progressBar by lazy { requireView().findViewById<ProgressBar>(R.id.web_common_progress_bar)!! }

    /**
     * Built on first access. The listener loads the page on the UI thread because WebView calls
     * must run there. A non-null errorStringRes means the location lookup failed, and the page is
     * then loaded with empty location queries. If the fragment is no longer attached, activity is
     * null and nothing is loaded.
     */
    private val fusedLocationManager: FusedLocationManager by lazy {
        FusedLocationManager(requireContext(), object : FusedLocationManager.LatLngListener {
            override fun onLocationResult(
                    latitude: Double,
                    longitude: Double,
                    accuracy: Float,
                    errorStringRes: Int?) {

                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (errorStringRes != null) {
                            webView.loadUrl(createUrl(url, null, null, null))
                        } else {
                            webView.loadUrl(createUrl(url, latitude, longitude, accuracy))
                        }
                    }
                })

            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(
                R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, nativeAppContent)
    }

    override fun onDestroy() {
        // If the manager was never used, this access constructs it before disconnecting.
        fusedLocationManager.disconnectClient()
        super.onDestroy()
    }

    /**
     * For example, lat 35.0, lng 139.0 and acc 12.5 give
     * "url?uuid=<adId>&geo-location=35.0,139.0&accuracy=12.5". A missing lat or lng leaves both
     * geo-location and accuracy empty, and a null acc alone leaves only accuracy empty. The url is
     * assumed to carry no query yet, because "?" is always added.
     */
    private fun appendQueries(
            url: String,
            lat: Double?,
            lng: Double?,
            acc: Float?): String {

        val adId = PreferenceUtils.loadString(requireContext(), Const.StringKeys.AD_ID)
        return if (lat == null || lng == null) {
            "$url?uuid=$adId&geo-location=&accuracy="
        } else {
            "$url?uuid=$adId&geo-location=$lat,$lng&accuracy=${acc ?: ""}"
        }
    }

    /**
     * Only the granted branch asks for a location; both the denied and notGranted outcomes load
     * the page at once without coordinates.
     */
    private fun checkLocationPermission() {
        PermissionHandler.checkPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION,
                object : PermissionHandler.PermissionRequestCallback {
                    override fun denied(permissionName: String) {
                        webView.loadUrl(createUrl(url, null, null, null))
                    }

                    override fun granted(permissionName: String) {
                        fusedLocationManager.connectClient()
                    }

                    override fun notGranted(permissionName: String, shouldShowRequestPermissionRationale: Boolean) {
                        webView.loadUrl(createUrl(url, null, null, null))
                    }
                })
    }

    // Builds the web earthquake page URL from the last non-empty, non-"amp" path segment
    private fun createEarthquakeUrl(url: String): String {
        // URL throws MalformedURLException when the argument cannot be parsed.
        val path = URL(url).path

        val components = ArrayList<String>()

        // For the path "/news/eew/amp/abc123/", the components are [news, eew, abc123], so
        // lastPath is abc123 and the result is ".../s/eew/abc123".
        path.split("/").forEach {
            if (it.isNotEmpty() && it != "amp") {
                components.add(it)
            }
        }

        // Throws NoSuchElementException when no segment survives the filter, for example for "/"
        // or "/amp".
        val lastPath = components.last()
        // This is a substring test on the whole path, so any segment containing "eew" selects the
        // eew route.
        return if (path.contains("eew")) {
            "https://${Const.WELVERIX_WEB_URL}/s/eew/$lastPath"
        } else {
            "https://${Const.WELVERIX_WEB_URL}/s/earthquakes/$lastPath"
        }
    }

    private fun isEarthquakeWebOrigin(origin: String?): Boolean {
        if (origin == null) return false
        val expected = Uri.parse("https://${Const.WELVERIX_WEB_URL}")
        val requested = Uri.parse(origin)
        return requested.scheme.equals(expected.scheme, ignoreCase = true) &&
                requested.host.equals(expected.host, ignoreCase = true) &&
                requested.port == expected.port
    }

    private fun createUrl(
            url: String,
            lat: Double?,
            lng: Double?,
            acc: Float?): String {
        val earthquakeUrl = createEarthquakeUrl(url)
        return appendQueries(earthquakeUrl, lat, lng, acc)
    }

    /**
     * シェアする処理
     * @param article 記事
     */
    private fun doShare(article: NativeAppContent) {
        // Nothing is logged or started when the article is not shareable or when shareIntent
        // returns null. The share event is logged before the chooser starts.
        if (article.isShareable) {
            ShareUtils.shareIntent(requireContext(), article)?.also { it ->
                AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Share)
                        .setName("share")
                        .setProperty("title", article.title)
                        .setProperty("placement",
                                GAEventUtils.SharePosition.Native.name)
                        .setProperty("tab", tabId)
                        .build()
                ContextCompat.startActivity(requireContext(), it, null)
            }
        }
    }

    private fun initView(view: View, article: NativeAppContent) {
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.domStorageEnabled = true
        webView.settings.setGeolocationEnabled(true)

        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                    origin: String?,
                    callback: GeolocationPermissions.Callback) {
                // Geolocation is granted only to the web earthquake origin. Passing false for
                // retain means the decision is not remembered, so the prompt callback runs again
                // on the next request.
                callback.invoke(origin, isEarthquakeWebOrigin(origin), false)
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The bar is hidden both when the page finishes and when an error is reported, so
                // a failed load does not leave it spinning.
                progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                progressBar.visibility = View.GONE
            }
        }

        webView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the ACTION_UP of a back press is consumed, and only while the WebView has
                // history. Otherwise false is returned and the host handles the back press as
                // usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event!!.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
                        // goBack runs later as a handler message instead of inside the key
                        // callback.
                        handler.sendEmptyMessage(1)
                        return true
                    }
                }
                return false
            }
        })

        // Runs after the WebView is configured, because every outcome of the check ends in
        // loadUrl.
        checkLocationPermission()
    }

    /**
     * This no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Only message 1 is acted on.
     */
    private val handler = object : Handler() {
        override fun handleMessage(message: Message) {
            when (message.what) {
                1 -> webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        webView.goBack()
    }

    override fun onOptionsItemSelected(item: MenuItem) =
            when {
                item.itemId == R.id.action_share -> {
                    doShare(nativeAppContent)
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    /**
     * The toolbar title changes only when the host activity is a NativeContentActivity; any other
     * host is left untouched.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarTitle(
                requireActivity().getString(R.string.lifeline_section_title_earthquake))
    }

    override fun onStart() {
        super.onStart()
        // A screen-view event is logged on every start, including each return from the background.
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", EarthquakeNativeAppContentFragment::class.java.simpleName)
                .setProperty("tab", tabId)
                .build()
    }

    override fun onPause() {
        super.onPause()
        // Pausing the WebView together with the fragment lets it suspend its own processing while
        // the fragment is not in the foreground.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }
}
