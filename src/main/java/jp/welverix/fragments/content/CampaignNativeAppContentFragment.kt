/*
 * Shows a campaign article whose body is a JSON description. If the passed content's description
 * is blank, the full content is fetched by uid; otherwise the passed description is rendered right
 * away. DataParser turns the description's "components" array into views stacked in the parent
 * layout. An optional "scripts" entry runs in a WebView that is never added to the layout, and an
 * optional "cta" object fills the footer call-to-action. The footer also links to the feed of the
 * content's first tab and toggles following it, while scroll listeners log CTA impressions and
 * pause or resume WebViews as they leave or enter view.
 */
package jp.welverix.fragments.content

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.graphics.Rect
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson

import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.cell.setting.FollowClickListener
import jp.welverix.extensions.expandArea
import jp.welverix.fragments.feeds.CampaignFeedFragment
import jp.welverix.fragments.feeds.MediaFeedFragment
import jp.welverix.helpers.CustomTabsHelper
import jp.welverix.logic.content.fetcher.AppContentFetcher
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.NewsTabPushSubscribeManager
import jp.welverix.model.CallToActionData
import jp.welverix.model.ScriptInfo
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

import org.json.JSONArray
import org.json.JSONObject

class CampaignNativeAppContentFragment : Fragment(), FollowClickListener {

    companion object {
        val ARG_ARTICLE = "arg_article"
        val ARG_TAB_ID = "arg_tab_id"

        /**
         * Stores the content as Serializable and the tab id in arguments, which the lazy
         * properties below read back. A fragment built without arguments makes requireArguments
         * throw on first access.
         */
        fun newInstance(nativeAppContent: NativeAppContent, tabId: Int): CampaignNativeAppContentFragment {
            return CampaignNativeAppContentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ARTICLE, nativeAppContent)
                    putInt(ARG_TAB_ID, tabId)
                }
            }
        }
    }

    private val nativeAppContent: NativeAppContent by lazy { requireArguments().getSerializable(ARG_ARTICLE) as NativeAppContent }
    /**
     * Falls back to Tab.None.id when no tab id was stored.
     */
    private val tabId: Int by lazy { requireArguments().getInt(ARG_TAB_ID, Tab.None.id) }
    /**
     * Holds the WebView that runs the description's first script, so it can be destroyed when a
     * later render replaces it or the view is torn down.
     */
    private var scriptWebView: WebView? = null

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to this screen logs another view event tagged with the
        // argument tab id.
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", CampaignNativeAppContentFragment::class.java.simpleName)
                .setProperty("tab", tabId)
                .build()
    }

    override fun onDestroyView() {
        // Destroying and clearing the script WebView here ties its lifetime to the view;
        // executeScript creates a new one on the next render.
        scriptWebView?.destroy()
        scriptWebView = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarImage(nativeAppContent.headerUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share item is handled here, and returning true marks it consumed; any other
        // item goes to the default handling.
        when (item.itemId) {
            R.id.action_share -> doShare(nativeAppContent)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This is only called because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun doShare(content: NativeAppContent) {
        // Non-shareable content and a null intent from ShareUtils both return silently, before
        // anything is logged.
        if (!content.isShareable) return

        val shareIntent = ShareUtils.shareIntent(requireContext(), content) ?: return
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Share)
                .setName("share")
                .setProperty("title", content.title)
                .setProperty("placement", GAEventUtils.SharePosition.Native.name)
                .setProperty("tab", tabId)
                .build()
        ContextCompat.startActivity(requireContext(), shareIntent, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        val v = inflater.inflate(R.layout.fragment_campaign_native_app_content, container, false)
        initView(v, nativeAppContent)
        return v
    }


    private fun initView(v: View, nativeAppContent: NativeAppContent) {
        val textTitle = v.findViewById<TextView>(R.id.text_title)!!
        val publisher = v.findViewById<TextView>(R.id.text_publisher)!!
        val textTime = v.findViewById<TextView>(R.id.text_time)!!
        textTitle.text = nativeAppContent.title
        textTime.text = StringUtils.formatNativeDateString(nativeAppContent.date)
        publisher.text = nativeAppContent.publisher

        // コンテンツを非同期に取得
        if (nativeAppContent.description.isBlank()) {
            // A blank description means the passed content lacks its body. The first fetched item
            // is used only if it is a NativeAppContent, and an error is just logged, leaving only
            // the title, time and publisher filled in.
            val contentFetcher = AppContentFetcher()
            contentFetcher.fetchContent(listOf(nativeAppContent.uid)) { contents, error ->
                if (error != null) {
                    L.d(error.message.toString())
                } else {
                    contents.firstOrNull()?.let {
                        if (it is NativeAppContent) {
                            // Keeps the passed publisher name and adds the fetched advertiser to
                            // it.
                            updateSponsored(publisher, nativeAppContent.publisher, it.advertiser)
                            renderNative(v, it.description)
                            setupCampaignFooter(v, it.description)
                            // コンテンツからツールバー画像を設定
                            (activity as? NativeContentActivity)?.changeToolbarImage(it.headerUrl)
                        }
                    }
                }
            }
        } else {
            // On this synchronous path updateSponsored is not called, so the publisher line shows
            // only the publisher.
            renderNative(v, nativeAppContent.description)
            setupCampaignFooter(v, nativeAppContent.description)
        }
    }

    private fun renderNative(v: View, desc: String) {
        // 非同期のため取得後すぐにクラッシュする可能性あり
        if (!isAdded) return

        val layout = v.findViewById<LinearLayout>(R.id.parent_layout)!!
        // Malformed JSON, or a missing "components" array, makes this throw; "scripts" is
        // optional. Scripts are started inside the run block before the components are read, so
        // the script WebView begins loading before any component view exists.
        val dataParser = DataParser(requireContext(), JSONObject(desc).run {
            executeScript(optJSONArray("scripts"))
            getJSONArray("components")
        })
        // Each parsed entry converts itself into a view, appended in parse order.
        dataParser.datas.forEach {
            layout.addView(it.convertView(requireContext()))
        }
        // Visibility tracking is registered only after every component view has been added.
        viewableChange(v)
    }

    private fun executeScript(datas: JSONArray?) {
        // A null or empty scripts array means nothing is run.
        if (datas == null || datas.length() == 0) {
            return
        }

        (datas[0] as? JSONObject)?.let {
            // Only the first entry is used, and only if it is a JSONObject.
            val scriptInfo = Gson().fromJson(it.toString(), ScriptInfo::class.java)
            // Destroys any earlier script WebView before replacing it, so a second render does not
            // leave the old one running.
            scriptWebView?.destroy()
            val scriptWebView = WebView(requireContext()).also { scriptWebView = it }
            scriptWebView.settings.javaScriptEnabled = true
            // isUrl chooses between loading the text as an address and embedding it in the
            // blank_page.html asset via String.format. That asset therefore needs a format
            // placeholder for the text, and any other percent sign in it must be escaped.
            if (scriptInfo.isUrl) {
                scriptWebView.loadUrl(scriptInfo.text)
            } else {
                val html = String.format(FileUtils.loadAssetsFile(requireContext(), "blank_page.html"), scriptInfo.text)
                // The base URL comes from R.string.url_welverix, so relative references in the
                // script page resolve against it.
                scriptWebView.loadDataWithBaseURL(getString(R.string.url_welverix), html, "text/html", "UTF-8", null)
            }
        }
    }

    private fun setupCampaignFooter(v: View, desc: String) {
        if (!isAdded) return
        val json = JSONObject(desc)
        // The "cta" object is optional; with none, the CTA view keeps its layout visibility.
        setUpCallToAction(v, json.optJSONObject("cta"))

        // Follow
        val margin = requireContext().resources.getDimension(R.dimen.campaign_footer_margin_height).toInt()
        // Bottom padding from campaign_footer_margin_height is applied and the divider hidden
        // before the tab lookup, so both take effect even when no tab is found.
        v.findViewById<FrameLayout>(R.id.layout_campaign_follow)!!.setPadding(0, 0, 0, margin)
        v.findViewById<View>(R.id.view_divider)!!.visibility = View.GONE

        val tabManager = NewsTabManager(requireContext())
        // An empty tabIds list looks up -1. When find returns null, the other-media link and
        // follow button are left unconfigured.
        val tab = tabManager.find(nativeAppContent.tabIds.firstOrNull() ?: -1) ?: return
        // Rechecked after the lookup, before the many requireContext calls below.
        if (!isAdded) return

        val textMediaOthers = v.findViewById<TextView>(R.id.text_media_others)!!
        textMediaOthers.text = requireContext().getString(R.string.media_other_text, tab.shortName)
        val refresh = requireContext().resources.getDimension(R.dimen.small_margin).toInt()
        // Widens the touch area of the other-media row by the small_margin dimension.
        v.findViewById<View>(R.id.layout_media_others)!!.expandArea(refresh)
        v.findViewById<View>(R.id.layout_media_others)!!.setOnClickListener {
            if (!isAdded) return@setOnClickListener

            AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Media)
                    .setName("to_feed")
                    .setProperty("from", "other")
                    .setProperty("tab", tab.id)
                    .build()

            // Only MEDIA and CAMPAIGN tabs have a feed screen; any other type shows an error toast
            // and logs nothing further.
            val feedFragment = when (tab.type) {
                TabType.MEDIA -> MediaFeedFragment.newInstance(MediaFeed(tab))
                TabType.CAMPAIGN -> CampaignFeedFragment.newInstance(CampaignFeed(tab))
                else -> {
                    Toast.makeText(requireContext(), getString(R.string.error_show_feed), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // Replaces the activity's layout_container and adds the change to the back stack, so
            // Back returns to this article.
            val fragmentManager = activity?.supportFragmentManager
            fragmentManager
                    ?.beginTransaction()
                    ?.setCustomAnimations(
                            R.anim.activity_open_enter,
                            R.anim.activity_open_exit,
                            R.anim.activity_close_enter,
                            R.anim.activity_close_exit
                    )
                    ?.replace(R.id.layout_container, feedFragment)
                    ?.addToBackStack(null)
                    ?.commit()
        }

        val textFollow = v.findViewById<TextView>(R.id.text_media_follow)!!
        val imageFollow = v.findViewById<ImageView>(R.id.image_media_follow)!!
        // Draws the initial follow state before any click.
        updateFollow(tab, textFollow, imageFollow)
        textFollow.setOnClickListener {
            // The callback runs after the status change, so the button redraw and the logged
            // auto_display both read tab.autoDisplay after the change.
            changeFollowStatus(requireContext(), tab) {
                updateCampaignFollow(requireContext(), tab, textFollow, imageFollow)
                AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Media)
                        .setName("follow")
                        .setProperty("placement", "article")
                        .setProperty("tab", tab.id)
                        .setProperty("auto_display", tab.autoDisplay)
                        .build()
            }
        }

    }

    private fun setUpCallToAction(v: View, json: JSONObject?) {
        if (json != null) {
            // Gson can return null, and an empty text is treated the same way: no CTA is shown.
            val data = Gson().fromJson<CallToActionData>(json.toString(), CallToActionData::class.java)
            if (data != null && data.text.isNotEmpty()) {
                val text = v.findViewById<TextView>(R.id.text_campaign_cta)!!.also {
                    it.visibility = View.VISIBLE
                    it.text = data.text
                    it.setOnClickListener {
                        CustomTabsHelper.openUrl(requireContext(), data.url)
                        AppLog.create(requireContext())
                                .setCategory(AppLogEventUtils.Category.Campaign)
                                .setName("cta_click")
                                .setProperty("text", data.text)
                                .setProperty("tab", tabId)
                                .setProperty("url", data.url)
                                .build()
                    }
                }
                // Makes the impression fire once per entry into view. For example, the button
                // scrolls in and is logged, later scroll events while it stays visible log
                // nothing, scrolling it out resets the flag, and scrolling back logs again.
                var preventImpression = false
                addScrollListener(text, ViewTreeObserver.OnScrollChangedListener {
                    val rect = Rect()
                    // getLocalVisibleRect overwrites rect; only its return value, true while any
                    // part of the button is visible, decides the branch.
                    text.getHitRect(rect)
                    if (text.getLocalVisibleRect(rect)) {
                        if (!preventImpression) {
                            AppLog.create(requireContext())
                                    .setCategory(AppLogEventUtils.Category.Campaign)
                                    .setName("cta_impression")
                                    .setProperty("text", data.text)
                                    .setProperty("tab", tabId)
                                    .setProperty("url", data.url)
                                    .build()
                        }
                        preventImpression = true
                    } else {
                        preventImpression = false
                    }
                })
            }
        }
    }

    /**
     * Passes the negation of tab.autoDisplay to the subscribe manager, then redraws the buttons
     * from tab.autoDisplay. Setting RESULT_OK lets the calling screen react to the change.
     */
    internal fun updateCampaignFollow(context: Context, tab: NewsTab, textFollow: TextView, imageFollow: ImageView) {
        val manager = NewsTabPushSubscribeManager(context)
        manager.ensureFollowSubscribe(tab, !tab.autoDisplay)
        updateFollow(tab, textFollow, imageFollow)
        // フォローのステータスに変更があったら, 親側も変更する
        activity?.setResult(Activity.RESULT_OK)
    }

    private fun updateFollow(tab: NewsTab, textFollow: TextView, imageFollow: ImageView) {
        // autoDisplay true is shown as followed, offering the unfollow action; false offers the
        // follow action.
        if (tab.autoDisplay) {
            textFollow.setTextColor(requireContext().getColor(R.color.gray_light))
            textFollow.setBackgroundResource(R.drawable.shape_media_to_unfollow)
            textFollow.text = requireContext().getString(R.string.media_to_unfollow_text, tab.shortName)
            imageFollow.setImageResource(R.drawable.icn_btn_media_unfollow)
        } else {
            textFollow.setTextColor(requireContext().getColor(R.color.key))
            textFollow.setBackgroundResource(R.drawable.shape_media_to_follow)
            textFollow.text = requireContext().getString(R.string.media_to_follow_text, tab.shortName)
            imageFollow.setImageResource(R.drawable.icn_btn_media_follow)
        }
    }

    private fun updateSponsored(publisher: TextView, text: String, advertiser: String) {
        if (!isAdded) return
        // An empty advertiser leaves the publisher text as it was.
        if (advertiser.isEmpty()) {
            return
        }
        // Formats the publisher name and advertiser together into campaign_advertiser_text.
        publisher.text = requireContext().getString(R.string.campaign_advertiser_text, text, advertiser)
    }

    private fun viewableChange(v: View) {
        val scroll = v.findViewById<ScrollView>(R.id.layout_scroll)
        val layout = v.findViewById<LinearLayout>(R.id.parent_layout)!!
        // Listens on the ScrollView and checks each child of the parent layout on every scroll
        // event.
        addScrollListener(scroll!!, ViewTreeObserver.OnScrollChangedListener {
            val childCount = layout.childCount
            val rect = Rect()
            scroll!!.getHitRect(rect)
            // Children that are not WebViews are skipped. Visible WebViews are resumed and hidden
            // ones paused, so off-screen pages stop extra processing until they scroll back in.
            for (i in 0..childCount) {
                (layout.getChildAt(i) as? WebView)?.run {
                    if (getLocalVisibleRect(rect)) {
                        this.onResume()
                    } else {
                        this.onPause()
                    }
                }
            }
        })
    }

    private fun addScrollListener(target: View, listener: ViewTreeObserver.OnScrollChangedListener) {
        // Ties the listener to attach and detach, so it is registered only while the view is in a
        // window and is removed from that window's tree observer when the view leaves.
        target.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                view.viewTreeObserver.addOnScrollChangedListener(listener)
            }

            override fun onViewDetachedFromWindow(view: View) {
                view.viewTreeObserver.removeOnScrollChangedListener(listener)
            }
        })
        // A view that is already attached gets no attach callback for its current attachment, so
        // the listener is added directly.
        if (target.isAttachedToWindow) target.viewTreeObserver.addOnScrollChangedListener(listener)
    }
}
