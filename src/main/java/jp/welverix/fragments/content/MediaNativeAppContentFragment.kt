/*
 * Shows one native-app article in a fragment. The article and tab id arrive through the argument
 * bundle built by newInstance. onCreateView fills the title, time and publisher, then renders the
 * description JSON, or first fetches the content by uid when that description is blank. Rendering
 * runs an optional script in a detached WebView, adds one view per parsed component, appends
 * related items and attaches a scroll listener that pauses or resumes embedded WebViews and logs
 * ad impressions. The footer links to the source tab's feed and toggles following it.
 * scriptWebView and scrollListener are the state kept between calls and are released in
 * onDestroyView.
 */
package jp.welverix.fragments.content

import android.app.Activity
import android.content.Context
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
import android.widget.FrameLayout
import android.widget.ImageView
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
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.cell.setting.FollowClickListener
import jp.welverix.extensions.expandArea
import jp.welverix.fragments.feeds.CampaignFeedFragment
import jp.welverix.fragments.feeds.MediaFeedFragment
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.logic.content.fetcher.AppContentFetcher
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.NewsTabPushSubscribeManager
import jp.welverix.model.ScriptInfo
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.CampaignFeed
import jp.welverix.model.tabs.MediaFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import jp.welverix.parser.DataParser
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.FileUtils
import jp.welverix.util.GAEventUtils
import jp.welverix.util.L
import jp.welverix.util.ShareUtils
import jp.welverix.util.StringUtils

/**
 * Must be created through newInstance, because the lazy properties read from requireArguments,
 * which throws when no bundle was set.
 */
class MediaNativeAppContentFragment : Fragment(), FollowClickListener, RelatedItem {
    companion object {
        /**
         * Bundle keys shared by newInstance and the lazy readers; the article is stored as a
         * Serializable and read back with a cast.
         */
        val ARG_ARTICLE = "arg_article"
        val ARG_TAB_ID = "arg_tab_id"

        // ------------------------------------------------------
        // Constructor
        // ------------------------------------------------------

        fun newInstance(nativeAppContent: NativeAppContent, tabId: Int): MediaNativeAppContentFragment {
            val fragment = MediaNativeAppContentFragment()

            val args = Bundle()

            args.putSerializable(ARG_ARTICLE, nativeAppContent)
            args.putInt(ARG_TAB_ID, tabId)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Read on first access; the cast throws if the key holds anything other than a
     * NativeAppContent.
     */
    private val nativeAppContent: NativeAppContent by lazy {
        requireArguments().getSerializable(ARG_ARTICLE) as NativeAppContent
    }

    /**
     * Falls back to Tab.None.id when no id was stored; the value becomes the tab property on most
     * logs written here.
     */
    private val tabId: Int by lazy {
        requireArguments().getInt(ARG_TAB_ID, Tab.None.id)
    }

    /**
     * Runs article scripts; it is never added to the layout, so this field is its only owner until
     * it is replaced or destroyed.
     */
    private var scriptWebView: WebView? = null
    /**
     * Kept so onDestroyView can unregister the listener created in viewableChange.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    // ------------------------------------------------------
    // Private Method
    // ------------------------------------------------------

    private fun createAdView(): AdView {
        // A medium-rectangle banner whose listener logs a click when the ad is opened, skipping
        // the log once the fragment is detached because requireContext would throw.
        return AdView(requireContext()).apply {
            adSize = AdSize.MEDIUM_RECTANGLE
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adListener = object : AdListener() {
                override fun onAdOpened() {
                    super.onAdOpened()
                    if (!isAdded) return

                    AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("click")
                        .setAdPlace(AdPlace.NATIVE_DETAIL)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("tab", tabId)
                        .build()
                }
            }
        }
    }

    private fun doShare(content: NativeAppContent) {
        // Non-shareable content does nothing, and if ShareUtils returns no intent, neither the log
        // nor the activity start happens, so a share log is only written alongside a launch.
        if (content.isShareable) {
            ShareUtils.shareIntent(requireContext(), content)?.also {
                AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Share)
                    .setName("share")
                    .setProperty("title", content.title)
                    .setProperty("placement", GAEventUtils.SharePosition.Native.name)
                    .setProperty("tab", tabId)
                    .build()

                ContextCompat.startActivity(requireContext(), it, null)
            }
        }
    }

    private fun executeScript(jsArray: JSONArray?) {
        // Only the first entry of the scripts array is used; a missing or empty array, or a first
        // entry that is not an object, returns early and leaves any earlier scriptWebView running.
        if (jsArray == null || jsArray.length() == 0) return
        val jsObj = jsArray[0] as? JSONObject ?: return
        // Gson maps the object's fields onto ScriptInfo; isUrl then decides whether text is loaded
        // as an address or embedded into the blank page.
        val scriptInfo = Gson().fromJson(jsObj.toString(), ScriptInfo::class.java)

        // Destroying the previous WebView before replacing it means at most one script page is
        // held at a time.
        scriptWebView?.destroy()
        scriptWebView = WebView(requireContext()).apply {
            settings.javaScriptEnabled = true

            if (scriptInfo.isUrl){
                loadUrl(scriptInfo.text)
            } else {
                // The asset is used as a format string, and scriptInfo.text fills its placeholder.
                // The base URL makes relative references in that page resolve against
                // url_welverix.
                val html = String.format(FileUtils.loadAssetsFile(requireContext(), "blank_page.html"), scriptInfo.text)
                loadDataWithBaseURL(getString(R.string.url_welverix), html, "text/html", "UTF-8", null)
            }
        }
    }

    private fun initAdMob(view: View) {
        // Returns when detached, since building the ad and reading dimensions need a context.
        if (!isAdded) return

        val adView = createAdView()
        val linearLayout = view.findViewById<LinearLayout>(R.id.layout_ad)!!

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, resources.getDimensionPixelSize(R.dimen.media_footer_ad_top_margin), 0, resources.getDimensionPixelSize(R.dimen.large_margin))

        // The banner goes into layout_ad, the same container viewableChange checks for the
        // detail-ad impression.
        linearLayout.addView(adView, params)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun initView(view: View, content: NativeAppContent) {
        view.findViewById<TextView>(R.id.text_title)!!.apply {
            text = content.title
        }

        view.findViewById<TextView>(R.id.text_time)!!.apply {
            text = StringUtils.formatNativeDateString(content.date)
        }

        view.findViewById<TextView>(R.id.text_publisher)!!.apply {
            text = content.publisher
        }

        // A blank description means the body must be fetched by uid. The callback renders only
        // when the first result is a NativeAppContent; on error it just logs the message and the
        // body stays empty.
        if (content.description.isBlank()) {
            AppContentFetcher().fetchContent(listOf(content.uid)) { result, e ->

                if (e != null) {
                    L.d(e.message.toString())
                } else {
                    (result.firstOrNull()?.takeIf { it is NativeAppContent } as? NativeAppContent)?.also { content ->
                        renderNative(view, content.description)
                        setupMediaFooter(view)

                        (activity as? NativeContentActivity)?.changeToolbarImage(content.headerUrl)
                    }
                }
            }
        } else {
            // The description is already present, so the body and footer are built immediately.
            renderNative(view, content.description)
            setupMediaFooter(view)
        }
    }

    /**
     * description must be a JSON object with a components array; JSONObject and getJSONArray throw
     * JSONException on malformed text or a missing key, while scripts is optional.
     */
    private fun renderNative(view: View, description: String) {
        if (!isAdded) return

        // parse json string
        val layoutContent = view.findViewById<LinearLayout>(R.id.parent_layout)!!

        val jsonObj = JSONObject(description)
        executeScript(jsonObj.optJSONArray("scripts"))

        val jsonArr = jsonObj.getJSONArray("components")

        // DataParser turns each component into an item whose convertView builds the view; views
        // are appended to parent_layout in parser order.
        val parser = DataParser(requireContext(), jsonArr, tabId)
        parser.datas.forEach { data ->
            layoutContent.addView(data.convertView(requireContext()))
        }

        addRelatedItem(view, nativeAppContent.uid) {
            val dispatcher = ContentOpenDispatcher(requireContext())

            it.takeIf { it is FeedContent }?.also {
                AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("related_article")
                    .setProperty("title", it.title)
                    .setProperty("url", (it as FeedContent).takeIf { it.isNative }?.let {
                        "welverix://article/${it.uid}"
                    } ?: it.url)
                    .setProperty("from_title", nativeAppContent.title)
                    .setProperty("from_url", "welverix://article/${nativeAppContent.uid}")
                    .build()

                dispatcher.open(it, tabId)
            }
        }

        // Attached only after the body views exist, because the listener walks parent_layout's
        // children.
        viewableChange(view)
    }

    /**
     * The footer targets only the article's first tab id. With no tab ids the lookup uses -1, and
     * when find returns null only the padding reset and hidden divider are applied.
     */
    private fun setupMediaFooter(view: View) {
        if (!isAdded) return

        // reset footer
        view.findViewById<FrameLayout>(R.id.layout_media_follow)!!.apply {
            setPadding(0, 0, 0, 0)
        }

        view.findViewById<View>(R.id.view_divider)!!.visibility = View.GONE

        // tab単位でのフォロー
        val manager = NewsTabManager(requireContext())

        val targetId = nativeAppContent.tabIds.firstOrNull() ?: -1
        val targetTab = manager.find(targetId)
        if (targetTab != null) {
            // 他メディア
            if (!isAdded) return

            val mediaOtherText = view.findViewById<TextView>(R.id.text_media_others)!!
            mediaOtherText.text = getString(R.string.media_other_text, targetTab.shortName)

            // expandArea widens the touch target of the other-media row by small_margin.
            val tapRegion = resources.getDimension(R.dimen.small_margin).toInt()
            view.findViewById<View>(R.id.layout_media_others)!!.apply {
                expandArea(tapRegion)
                setOnClickListener {
                    if (!isAdded)  return@setOnClickListener

                    AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Media)
                        .setName("to_feed")
                        .setProperty("from", "other")
                        .setProperty("tab", targetTab.id)
                        .build()

                    // Only MEDIA and CAMPAIGN tabs map to a feed fragment; any other type shows an
                    // error toast and stops without navigating, after the to_feed log has already
                    // been written.
                    val nextFragment = when(targetTab.type) {
                        TabType.MEDIA -> MediaFeedFragment.newInstance(MediaFeed(targetTab))
                        TabType.CAMPAIGN -> CampaignFeedFragment.newInstance(CampaignFeed(targetTab))
                        else -> {
                            Toast.makeText(requireContext(), getString(R.string.error_show_feed), Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    }

                    activity?.also {
                        // Replaces layout_container in the host activity and adds the change to
                        // the back stack, so pressing back returns to this article.
                        val transaction = it.supportFragmentManager.beginTransaction().apply {
                            setCustomAnimations(
                                R.anim.activity_open_enter,
                                R.anim.activity_open_exit,
                                R.anim.activity_close_enter,
                                R.anim.activity_close_exit)
                            replace(R.id.layout_container, nextFragment)
                            addToBackStack(null)
                        }
                        transaction.commit()
                    }
                }
            }

            val followText = view.findViewById<TextView>(R.id.text_media_follow)!!
            val followIcon = view.findViewById<ImageView>(R.id.image_media_follow)!!

            // Draws the button from the tab's current autoDisplay before any click.
            updateFollow(targetTab, followText, followIcon)
            followText.setOnClickListener {
                // The block passed to changeFollowStatus reapplies the subscription and the button
                // state, then logs autoDisplay as it reads when the block runs.
                changeFollowStatus(requireContext(), targetTab) {
                    updateMediaFollow(requireContext(), targetTab, followText, followIcon)

                    AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Media)
                        .setName("follow")
                        .setProperty("placement", "article")
                        .setProperty("tab", targetTab.id)
                        .setProperty("auto_display", targetTab.autoDisplay)
                        .build()
                }
            }
        }
    }

    private fun updateFollow(tab: NewsTab, followText: TextView, followIcon: ImageView) {
        // autoDisplay true is drawn as followed, with the unfollow label and gray text; false is
        // drawn as a follow prompt in the key color.
        if (tab.autoDisplay) {
            followText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_light))
            followText.setBackgroundResource(R.drawable.shape_media_to_unfollow)
            followText.text = requireContext().getString(R.string.media_to_unfollow_text, tab.shortName)
            followIcon.setImageResource(R.drawable.icn_btn_media_unfollow)
        } else {
            followText.setTextColor(ContextCompat.getColor(requireContext(), R.color.key))
            followText.setBackgroundResource(R.drawable.shape_media_to_follow)
            followText.text = requireContext().getString(R.string.media_to_follow_text, tab.shortName)
            followIcon.setImageResource(R.drawable.icn_btn_media_follow)
        }
    }

    /**
     * Passes !tab.autoDisplay to ensureFollowSubscribe, redraws the button, and sets RESULT_OK on
     * the host activity so the activity that started it can see a follow change happened.
     */
    internal fun updateMediaFollow(context: Context, tab: NewsTab, text: TextView, icon: ImageView) {
        NewsTabPushSubscribeManager(context).ensureFollowSubscribe(tab, !tab.autoDisplay)
        updateFollow(tab, text, icon)

        activity?.setResult(Activity.RESULT_OK)
    }

    /**
     * Each scroll change walks parent_layout's children. Visible WebViews are resumed and hidden
     * ones paused, and an AdView logs a body impression when it comes into view, using its tag as
     * the already-logged flag. The same walk checks layout_ad and logs a detail impression once
     * per visible stretch through isAdImpressed, which the lambda captures and keeps between
     * events.
     */
    private fun viewableChange(view: View) {
        // record view
        val scrollView = view.findViewById<ScrollView>(R.id.layout_scroll)!!
        val viewGroup = view.findViewById<LinearLayout>(R.id.parent_layout)!!
        var isAdImpressed = false

        val listener = ViewTreeObserver.OnScrollChangedListener {
            if (!isAdded) return@OnScrollChangedListener

            val count = viewGroup.childCount
            val rect = Rect()
            // rect starts as the scroll view's hit rect, and each later getLocalVisibleRect call
            // overwrites it with that view's own visible part.
            scrollView.getHitRect(rect)

            // native ad
            with(view.findViewById<LinearLayout>(R.id.layout_ad)!!) {

                // The range includes count, so the last pass gets null from getChildAt, which
                // matches neither type check; the layout_ad check still runs on that pass.
                for (index in 0..count) {
                    val viewAt = viewGroup.getChildAt(index)

                    if (viewAt is WebView) {
                        val state = viewAt.getLocalVisibleRect(rect)

                        when {
                            state -> viewAt.onResume()
                            !state -> viewAt.onPause()
                        }
                    }

                    if (viewAt is AdView) {
                        val state = viewAt.getLocalVisibleRect(rect)
                        when {
                            (state && viewAt.tag == null) -> {
                                AppLog.create(requireContext())
                                    .setCategory(AppLogEventUtils.Category.Ad)
                                    .setName("impression")
                                    .setAdPlace(AdPlace.NATIVE_BODY)
                                    .setAdType(AdTypes.AdMob)
                                    .setProperty("tab", tabId)
                                    .build()
                                // The tag marks this AdView as counted, so staying in view across
                                // many scroll events logs once.
                                viewAt.tag = "impression"
                            }

                            !state -> {
                                // Clearing the mark lets the next return into view log again.
                                viewAt.tag = null
                            }
                        }
                    }

                    // The receiver is layout_ad, taken from the enclosing with block.
                    val state = getLocalVisibleRect(rect)
                    when {
                        state -> {
                            if (!isAdImpressed) {
                                AppLog.create(requireContext())
                                    .setCategory(AppLogEventUtils.Category.Ad)
                                    .setName("impression")
                                    .setAdPlace(AdPlace.NATIVE_DETAIL)
                                    .setAdType(AdTypes.AdMob)
                                    .setProperty("tab", tabId)
                                    .setProperty("tab_ids", nativeAppContent.tabIds)
                                    .setProperty("url", "welverix://article/${nativeAppContent.uid}")
                                    .build()
                            }
                            // For example, if the ad stays visible for three scroll events, only
                            // the first one logs; once it scrolls away the flag resets and the
                            // next appearance logs again.
                            isAdImpressed = true
                        }
                        !state -> isAdImpressed = false
                    }
                }
            }
        }
        // Registered on the scroll view's observer; the reference is stored for removal in
        // onDestroyView.
        scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
        scrollListener = listener
    }

    // ------------------------------------------------------
    // Override Method
    // ------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.fragment_media_native_app_content, container, false)

        // initView may render now or after a fetch; the banner is added independently either way.
        initView(view, nativeAppContent)
        initAdMob(view)

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            R.id.action_share -> {
                // Consumes the event so it is not passed on to the superclass.
                doShare(nativeAppContent)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        // Destroyed here because it is outside the view hierarchy and nothing else releases it.
        scriptWebView?.destroy()
        scriptWebView = null
        // The view is already off the window here; the listener sits on the window's observer.
        scrollListener?.let { activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(it) }
        scrollListener = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Sets the toolbar image from the passed content's header; a fetch started in initView may
        // later replace it with the fetched header.
        super.onActivityCreated(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarImage(nativeAppContent.headerUrl)
    }

    override fun onStart() {
        super.onStart()

        // Logs a screen view on every start, so coming back from the back stack or from the
        // background logs again.
        AppLog.create(requireContext())
            .setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", MediaNativeAppContentFragment::class.java.simpleName)
            .setProperty("tab", tabId)
            .build()
    }
}
