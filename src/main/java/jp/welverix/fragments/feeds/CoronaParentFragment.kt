/*
 * Shows a map web page for the user's stored city code in a WebView inside a bottom-navigation
 * tab, under a toolbar whose settings item opens the settings screen. onCreateView inflates the
 * layout and sets up the toolbar, then onViewCreated binds the WebView, configures it and loads
 * the page, in that order. A screen log is sent each time the fragment becomes visible, and the
 * page reloads when an area, city or train change result is passed in. The back key is turned into
 * a handler message that steps the WebView back through its history.
 */
package jp.welverix.fragments.feeds

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.GAUtils
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ScreenName
import jp.welverix.util.ScreenTracker

/**
 * The only message value the handler acts on.
 */
private const val BACK_MESSAGE = 1
/**
 * Base of the loaded URL and the reference origin whose scheme, host and port decide geolocation
 * access.
 */
private const val MAP_URL = "https://app.example/pages/coronavirus/map"

class CoronaParentFragment: BottomNavigationFragment() {

    companion object {
        fun newInstance(): BottomNavigationFragment =
            CoronaParentFragment()
    }

    /**
     * Only checks for a context and returns; it takes no other action.
     */
    override fun moveDefaultPosition() {
        context ?: return
    }

    /**
     * Reloads for the three change codes and ignores any other code; when detached it only logs.
     */
    override fun refreshIfNeed(areaChangedRequestCode: Int) {
        context ?: run {
            L.d { "setFragmentResult [$areaChangedRequestCode] but context is null" }
            return
        }

        when(areaChangedRequestCode) {
            Const.AREA_CHANGE_REQUEST_CODE, Const.CITY_CHANGE_REQUEST_CODE,
            Const.TRAIN_CHANGE_REQUEST_CODE -> {
                loadUrl()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        L.d { "${this::class.java.simpleName}#onCreateView" }

        val view = inflater.inflate(R.layout.fragment_corona_parent, container, false).also {
            initToolbar(it)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindView(view)
        initLayout()
        loadUrl()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Tab switches hide and show the fragment without calling onResume, so visibility changes
        // log here.
        if (hidden) return
        sendScreenLog()
    }

    override fun onResume() {
        super.onResume()

        webView.onResume()

        // onResume also runs while the tab is hidden, so the log is sent only when the fragment is
        // shown.
        if (isHidden) return
        sendScreenLog()
    }

    override fun onPause() {
        super.onPause()

        webView.onPause()
    }

    private fun bindView(view: View) {
        // Throws if the layout has no web_view; this must run before initLayout and loadUrl touch
        // the lateinit field.
        webView = view.findViewById(R.id.web_view)!!
    }

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setLogo(R.drawable.lg_header_title)
            inflateMenu(R.menu.menu_home)
            // Settings sends an analytics event and an app log, then opens settings and consumes
            // the click; other items go to onOptionsItemSelected.
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_settings -> {
                        GAUtils.event(requireContext(), GAEventUtils.Event.event(GAEventUtils.Category.Feed, GAEventUtils.Action.FeedSettingClick))
                        AppLog.create(requireContext())
                            .setCategory(AppLogEventUtils.Category.Feed)
                            .setName("setting_click")
                            .build()
                        // The activity, not this fragment, starts settings, so its result goes to
                        // the activity; nothing starts when detached.
                        activity?.apply {
                            startActivityForResult(
                                SettingsActivity.makeIntent(requireContext()),
                                Const.AREA_CHANGE_REQUEST_CODE
                            )
                        }
                        true
                    }

                    else -> {
                        super.onOptionsItemSelected(it)
                    }
                }
            }
        }
    }

    private fun initLayout() {
        webView.settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
        }
        webView.webChromeClient = object: WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback
            ) {
                // Grants location only to the map's own origin, and the final false keeps the
                // grant from being retained.
                callback.invoke(origin, isMapOrigin(origin), false)
            }

        }

        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false lets the WebView load every navigation itself instead of handing
                // links elsewhere.
                return false
            }

        }

        // Only the back key's ACTION_UP is consumed, and only while there is history; the down
        // event and other keys return false for default handling.
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    handler.sendEmptyMessage(BACK_MESSAGE)
                    return@setOnKeyListener true
                }
            }

            return@setOnKeyListener false
        }
    }

    private fun loadUrl() {
        // The platform header is sent with this page request.
        webView.loadUrl(createUrl(), mapOf("X-WELVERIX-PLATFORM" to "Android"))
    }

    private fun sendScreenLog() {
        ScreenTracker.track(requireContext().applicationContext, ScreenName.新型コロナタブ)
        // Turns the stored AREA_CODE into a prefecture name for the log.
        val area = AreaUtils.getPrefecture(PreferenceUtils.loadInt(requireContext(), Const.IntegerKeys.AREA_CODE)).name
        AppLog
            .create(requireContext())
            .setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", "HomeActivity")
            .setProperty("area", area)
            .setProperty("cities", CityCodeUtils.currentCityCodeNames(requireContext()))
            .setProperty("tab", Tab.Corona.id)
            .build()
    }

    /**
     * For a stored city code "abc" this gives MAP_URL followed by "?city=abc".
     */
    private fun createUrl(): String {
        val code = PreferenceUtils.loadString(requireContext(), Const.StringKeys.CITY_CODE)
        return "$MAP_URL?city=$code"
    }

    private fun isMapOrigin(origin: String?): Boolean {
        origin ?: return false
        val requested = Uri.parse(origin)
        val map = Uri.parse(MAP_URL)
        return requested.scheme == map.scheme && requested.host == map.host && requested.port == map.port
    }

    /**
     * The no-argument Handler uses the creating thread's looper, so goBack runs later from the
     * message queue, not inside key dispatch.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object: Handler() {
        override fun handleMessage(message: Message) {
            when (message.what) {
                BACK_MESSAGE -> {
                    webViewGoBack()
                }
            }
        }
    }

    private fun webViewGoBack() {
        webView.goBack()
    }

    /**
     * Set in bindView during onViewCreated; earlier access throws.
     */
    private lateinit var webView: WebView
}
