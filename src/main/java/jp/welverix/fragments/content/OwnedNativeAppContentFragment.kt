/*
 * Shows one native article from the fragment arguments. Title, publisher and date are set
 * directly, and the JSON body is parsed into component views that are appended to parent_layout.
 * When the description is blank or fails to parse, the content is fetched by uid and rendered once
 * more. onCreateView renders the body first and then adds a medium-rectangle AdMob banner to
 * layout_ad. A successful render attaches related items and registers a scroll listener that logs
 * ad impressions and pauses or resumes embedded WebViews. The scroll listener and an off-screen
 * script WebView are kept in fields so onDestroyView can release them.
 */
package jp.welverix.fragments.content

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.logic.content.fetcher.AppContentFetcher
import jp.welverix.model.ScriptInfo
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.parser.DataParser
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.FileUtils
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils
import jp.welverix.util.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OwnedNativeAppContentFragment : Fragment(), RelatedItem {

    /**
     * Lazy, so the arguments set by newInstance are read on first use; requireArguments throws if
     * the fragment has no arguments, and the cast fails if ARG_ARTICLE holds another type.
     */
    private val nativeAppContent by lazy {
        requireArguments().getSerializable(ARG_ARTICLE) as NativeAppContent
    }

    /**
     * Falls back to Tab.None.id when no tab id was stored.
     */
    private val tabId by lazy {
        requireArguments().getInt(ARG_TAB_ID, Tab.None.id)
    }

    private val appContentFetcher = AppContentFetcher()

    /**
     * Holds the listener registered by viewableChange so onDestroyView can detach it.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * The current script WebView, kept so a later script run or onDestroyView can destroy it; it
     * is never added to a layout.
     */
    private var scriptWebView: WebView? = null

    /**
     * Each time the ad opens, its listener logs a click event with category Ad, place
     * NATIVE_DETAIL, type AdMob and the tab id.
     */
    private fun createAdView(): AdView {
        val adView = AdView(requireContext())
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        adView.adListener = object : AdListener() {
            override fun onAdOpened() {
                super.onAdOpened()
                // The ad can open after the fragment is detached, and requireContext would then
                // throw, so the log is skipped.
                if(!isAdded){
                    return
                }
                AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("click")
                        .setAdPlace(AdPlace.NATIVE_DETAIL)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("tab", tabId)
                        .build()
            }
        }

        return adView
    }

    /**
     * Does nothing unless the content is shareable and ShareUtils returns an intent; the share
     * event is logged before the share activity is started.
     */
    private fun doShare(content: NativeAppContent) {
        if (content.isShareable) {
            val intent = ShareUtils.shareIntent(
                    requireContext(),
                    content
            )
            if (intent != null) {
                AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Share)
                    .setName("share")
                    .setProperty("title", content.title)
                    .setProperty("placement", GAEventUtils.SharePosition.Native.name)
                    .setProperty("tab", tabId)
                    .build()
                ContextCompat.startActivity(requireContext(),intent,null)
            }
        }
    }

    /**
     * Runs only the first entry of the scripts array. A null or empty array, or a first entry that
     * is not a JSONObject, returns early and leaves any earlier script WebView alive.
     */
    private fun executeScript(scripts: JSONArray?) {
        if (scripts == null) {
            return
        }
        if (scripts.length() == 0) {
            return
        }
        val script = scripts[0] as? JSONObject ?: return
        val scriptInfo = Gson().fromJson(script.toString(), ScriptInfo::class.java)
        // Destroys the previous WebView before the field is replaced, so at most one script
        // WebView is held.
        scriptWebView?.destroy()
        val webView = WebView(requireContext()).also { scriptWebView = it }
        webView.settings?.javaScriptEnabled = true
        if (scriptInfo.isUrl) {
            webView.loadUrl(scriptInfo.text)
        } else if (!scriptInfo.isUrl) {
            // The blank_page.html asset is used as a String.format pattern, with scriptInfo.text
            // filling its placeholder; url_welverix serves as the base URL for the loaded HTML.
            webView.loadDataWithBaseURL(
                    getString(R.string.url_welverix),
                    String.format(FileUtils.loadAssetsFile(requireContext(), "blank_page.html"), scriptInfo.text),
                    "text/html", "UTF-8", null
            )
        }
    }

    /**
     * Appends a full-width banner to layout_ad, with a top margin of media_footer_ad_top_margin
     * and a bottom margin of large_margin, and starts loading it at once; the !! throws if the
     * layout has no layout_ad.
     */
    private fun initAdMob(view: View) {
        if(!isAdded){
            return
        }
        val adView = createAdView()
        val layout = view.findViewById<LinearLayout>(R.id.layout_ad)!!
        val adParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        adParams.setMargins(
                0,
                resources.getDimensionPixelSize(R.dimen.media_footer_ad_top_margin),
                0,
                resources.getDimensionPixelSize(R.dimen.large_margin)
        )
        layout.addView(adView,adParams)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * A blank description (empty or whitespace only) goes straight to a fetch; otherwise the
     * description is parsed locally, and that path can itself fall back to a fetch.
     */
    private fun initView(view: View, content: NativeAppContent) {
        val title = view.findViewById<TextView>(R.id.text_title)!!
        val publisher = view.findViewById<TextView>(R.id.text_publisher)!!
        val date = view.findViewById<TextView>(R.id.text_time)!!

        title.text = content.title
        date.text = StringUtils.formatNativeDateString(content.date)
        publisher.text = content.publisher

        if (content.description.isBlank()) {
            renderNativeWithFetch(view, content.uid)
        } else {
            renderNative(view, content.description, content.uid)
        }
    }

    /**
     * shouldCallAPI bounds the fallback chain. The local description is parsed with true, so a
     * JSONException triggers one fetch. The fetched body is rendered with false, so a second parse
     * failure shows a toast and logs the uid to Crashlytics instead of fetching again.
     */
    private fun renderNative(view: View, body: String, uid: String, shouldCallAPI: Boolean = true) {
        if(!isAdded){
            return
        }
        val layout = view.findViewById<LinearLayout>(R.id.parent_layout)!!
        try {
            val content = JSONObject(body)
            // Scripts run before components are read, so if "components" is missing, the script
            // WebView is already loading when the catch starts a fetch; the fetched render then
            // replaces it.
            executeScript(content.optJSONArray("scripts"))
            val components = content.getJSONArray("components")
            val parser = DataParser(requireContext(), components, tabId)
            val datas = parser.datas
            for (data in datas) {
                layout.addView(data.convertView(requireContext()))
            }
            addRelatedItem(view, nativeAppContent.uid) {
                val activity = requireContext()
                val dispatcher = ContentOpenDispatcher(activity)
                if (it is FeedContent) {
                    AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Article)
                        .setName("related_article")
                        .setProperty("title", it.title)
                        .setProperty("url", if (it.isNative)
                            "welverix://article/${it.uid}"
                        else
                            it.url)
                        .setProperty("from_title", nativeAppContent.title)
                        .setProperty(
                            "from_url",
                            "welverix://article/${nativeAppContent.uid}"
                        )
                        .build()
                    dispatcher.open(it, tabId)
                }
            }
            // The scroll listener is registered only after a successful render; a failed parse
            // never tracks impressions.
            viewableChange(view)
        } catch (e: JSONException) {
            if (shouldCallAPI) {
                renderNativeWithFetch(view, uid)
            } else {
                Toast.makeText(requireContext(), getText(R.string.article_open_error),Toast.LENGTH_SHORT).show()
                FirebaseCrashlytics.getInstance().log("JSONException uid: $uid")
            }
        }
    }

    /**
     * The callback can arrive after detachment. The error path uses the nullable context, so no
     * toast is shown then, and renderNative returns early when not added. An empty result, or a
     * first item that is not NativeAppContent, renders nothing and shows no message.
     */
    private fun renderNativeWithFetch(view: View, uid: String) {
        appContentFetcher.fetchContent(listOf(uid)) { items, error ->
            if (error != null) {
                context?.let {
                    Toast.makeText(it, getText(R.string.article_open_error),Toast.LENGTH_SHORT).show()
                }
                return@fetchContent
            }
            items.firstOrNull()?.let {
                if (it !is NativeAppContent) {
                    return@let
                }
                renderNative(view, it.description, it.uid, shouldCallAPI = false)
                (activity as? NativeContentActivity)?.changeToolbarImage(it.headerUrl)
            }
        }
    }

    /**
     * preventImpression is a local captured by the listener, so it lives as long as the listener.
     * getLocalVisibleRect returns whether any part of a view is on screen and writes that view's
     * visible region into rect.
     */
    private fun viewableChange(view: View) {
        val scrollView = view.findViewById<ScrollView>(R.id.layout_scroll)!!
        val parentLayout = view.findViewById<LinearLayout>(R.id.parent_layout)!!
        var preventImpression = false
        val listener = object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                if(!isAdded){
                    return
                }
                val childCount = parentLayout.childCount
                val rect = Rect()
                scrollView.getHitRect(rect)

                val adMobAdView2 = view.findViewById<LinearLayout>(R.id.layout_ad)!!

                // The range includes childCount, so the last pass gets null from getChildAt; both
                // as? casts then give null and skip their checks, but the layout_ad check below
                // still runs.
                for (i in 0..childCount) {
                    val child = parentLayout.getChildAt(i)

                    // Each scroll event resumes a WebView child while any part of it is visible
                    // and pauses it otherwise.
                    val childView = child as? WebView
                    if (childView != null) {
                        val visible = childView.getLocalVisibleRect(rect)
                        if (visible) {
                            childView.onResume()
                        } else if (!visible) {
                            childView.onPause()
                        }
                    }

                    val adView = child as? AdView
                    // The tag marks an ad already counted in its current visible stretch. For
                    // example, scrolling it into view logs once and sets "impression"; later
                    // scrolls while it stays visible log nothing; scrolling it out clears the tag,
                    // so coming back logs again.
                    if (adView != null) {
                        val visible = adView.getLocalVisibleRect(rect)
                        if (visible) {
                            if (adView.tag == null) {
                                AppLog.create(requireContext())
                                    .setCategory(AppLogEventUtils.Category.Ad)
                                    .setName("impression")
                                    .setAdPlace(AdPlace.NATIVE_BODY)
                                    .setAdType(AdTypes.AdMob)
                                    .setProperty("tab", tabId)
                                    .build()
                                adView.tag = "impression"
                            }
                        } else if (!visible) {
                            adView.tag = null
                        }
                    }
                    // This check runs on every pass of the child loop, that is childCount + 1
                    // times per scroll event. The flag set on the first visible pass keeps it to
                    // one NATIVE_DETAIL impression per visible stretch.
                    val visible1 = adMobAdView2.getLocalVisibleRect(rect)
                    if (visible1) {
                        if (!preventImpression) {
                            AppLog.create(requireContext())
                                .setCategory(AppLogEventUtils.Category.Ad)
                                .setName("impression")
                                .setAdPlace(AdPlace.NATIVE_DETAIL)
                                .setAdType(AdTypes.AdMob)
                                .setProperty("tab", tabId)
                                .setProperty("tab_ids", nativeAppContent.tabIds)
                                .setProperty("url",
                                    "welverix://article/${nativeAppContent.uid}")
                                .build()
                        }
                        preventImpression = true
                    } else if (!visible1) {
                        preventImpression = false
                    }
                }
            }
        }
        // Registered on the scroll view's observer; the field keeps the reference for removal.
        scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
        scrollListener = listener
    }

    override fun onDestroyView() {
        // The view is already off the window here; the listener sits on the window's observer.
        scrollListener?.let { activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(it) }
        scrollListener = null
        // Destroying and nulling the script WebView means a recreated view starts without a
        // leftover script.
        scriptWebView?.destroy()
        scriptWebView = null
        super.onDestroyView()
    }

    /**
     * Sets the header image from the argument content; a fetch in renderNativeWithFetch can later
     * replace it with the fetched header.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarImage(nativeAppContent.headerUrl)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Enables the share menu. initView runs before initAdMob, while the fragment is added, so
        // a local description renders before the view is returned.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_owned_native_app_content, container, false)
        initView(view, nativeAppContent)
        initAdMob(view)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_share -> {
                doShare(nativeAppContent)
                // This return leaves the function directly, so share always reports the item as
                // handled; other items go to super.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Logs a screen view on every onStart, so coming back to the screen logs again.
        AppLog.create(requireContext())
            .setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", OwnedNativeAppContentFragment::class.java.simpleName)
            .setProperty("tab", tabId)
            .build()
    }

    companion object {
        /**
         * Keys shared by newInstance and the lazy readers above.
         */
        val ARG_ARTICLE = "arg_article"
        val ARG_TAB_ID = "arg_tab_id"

        /**
         * Stores the content as Serializable and id as the tab id that tabId later reads.
         */
        fun newInstance(nativeAppContent: NativeAppContent, id: Int): OwnedNativeAppContentFragment {
            return OwnedNativeAppContentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ARTICLE, nativeAppContent)
                    putInt(ARG_TAB_ID, id)
                }
            }
        }
    }
}
