/*
 * Hosts a stack of content and feed fragments in one container, and a toolbar that shows either a
 * logo image or a text title. Callers build the launch intent with one of the createIntent
 * overloads. onCreate and onNewIntent pass it to showContent, which checks for an article, a news
 * tab, follow-up content or a bare tab id, in that order, and routes the first one found to a
 * fragment factory. Every fragment is added through fragmentTransaction, so the first one is the
 * root and later ones go on the back stack. Callers use the public changeToolbarImage and
 * changeToolbarTitle methods to switch the toolbar mode, and the image modes also install the logo
 * click listener that opens a media feed.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import jp.welverix.R
import jp.welverix.extensions.setCustomAnimations
import jp.welverix.fragments.content.CampaignNativeAppContentFragment
import jp.welverix.fragments.content.EarthquakeNativeAppContentFragment
import jp.welverix.fragments.content.MediaNativeAppContentFragment
import jp.welverix.fragments.content.OwnedNativeAppContentFragment
import jp.welverix.fragments.content.TrainNativeAppContentFragment
import jp.welverix.fragments.feeds.CampaignFeedFragment
import jp.welverix.fragments.feeds.FeedFragment
import jp.welverix.fragments.feeds.MediaFeedFragment
import jp.welverix.fragments.feeds.SequenceFeedFragment
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.model.FragmentAnimation
import jp.welverix.model.content.CampaignNativeAppContent
import jp.welverix.model.content.EarthquakeNativeAppContent
import jp.welverix.model.content.FollowUpContent
import jp.welverix.model.content.MediaNativeAppContent
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.content.OwnedNativeAppContent
import jp.welverix.model.content.TrainNativeAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.CampaignFeed
import jp.welverix.model.tabs.MediaFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.ScheduleFeed
import jp.welverix.model.tabs.SequenceFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const

/**
 * Extra keys written by the createIntent builders and read back by showContent and
 * setupLogoClickListener.
 */
private const val ARG_ARTICLE_KEY = "arg_article"
private const val ARG_TAB_ID_KEY = "arg_tab_id"
private const val ARG_NEWS_TAB_KEY = "arg_news_tab"
private const val ARG_FOLLOW_UP_CONTENT_KEY = "arg_follow_up_content"
private const val ARG_TOPIC_KEY = "arg_topic"

open class NativeContentActivity : AppCompatActivity() {

    /**
     * Which of the two toolbar title views is visible; changeToolbarTitleType keeps exactly one of
     * them shown.
     */
    enum class ToolbarTitleType {
        ImageLogo, Text
    }

    /**
     * The public ARG_ names are read-only getters over the private top-level key constants, so
     * outside code can name the extras but cannot change them.
     */
    companion object {
        val ARG_ARTICLE: String
            get() = ARG_ARTICLE_KEY

        val ARG_TAB_ID: String
            get() = ARG_TAB_ID_KEY

        val ARG_NEWS_TAB: String
            get() = ARG_NEWS_TAB_KEY

        val ARG_FOLLOW_UP_CONTENT: String
            get() = ARG_FOLLOW_UP_CONTENT_KEY

        val ARG_TOPIC: String
            get() = ARG_TOPIC_KEY

        /**
         * Opens a single article; the tab id travels with it and is handed on to the article
         * fragment.
         */
        fun createIntent(context: Context, nativeAppContent: NativeAppContent, tabId: Int): Intent {
            return Intent(context, NativeContentActivity::class.java).apply {
                putExtra(ARG_ARTICLE, nativeAppContent)
                putExtra(ARG_TAB_ID, tabId)
            }
        }

        fun createIntent(context: Context, newsTab: NewsTab): Intent {
            return Intent(context, NativeContentActivity::class.java).apply {
                putExtra(ARG_NEWS_TAB, newsTab)
            }
        }

        /**
         * Opens a feed chosen by tab id alone; showSingleFeedContent accepts only the push
         * history, follow-up and schedule ids and shows an error toast for any other.
         */
        fun createIntent(context: Context, tabId: Int): Intent {
            return Intent(context, NativeContentActivity::class.java).apply {
                putExtra(ARG_TAB_ID, tabId)
            }
        }

        fun createIntent(context: Context, followUpContent: FollowUpContent): Intent {
            return Intent(context, NativeContentActivity::class.java).apply {
                putExtra(ARG_FOLLOW_UP_CONTENT, followUpContent)
            }
        }
    }

    /**
     * Read from the activity's intent on first access, and Tab.None.id when the extra is missing.
     * showNativeContent uses it only when shownTabId is null.
     */
    private val tabId: Int by lazy {
        intent.getIntExtra(ARG_TAB_ID, Tab.None.id)
    }

    /**
     * These lazy lookups throw a NullPointerException if touched before setContentView in
     * onCreate, or if the layout lacks the id.
     */
    private val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.tool_bar)!!
    }

    private val toolbarText: TextView by lazy {
        findViewById<TextView>(R.id.toolbar_text)!!
    }

    private val imageLogo: ImageView by lazy {
        findViewById<ImageView>(R.id.image_logo)!!
    }

    private val newsTabManager = NewsTabManager(this)

    /**
     * Tab id of the most recently handled intent, overwritten on every showContent call, including
     * with null when that intent has no tab id.
     */
    private var shownTabId: Int? = null

    private fun changeToolbarTitleType(type: ToolbarTitleType) {
        when (type) {
            ToolbarTitleType.ImageLogo -> {
                imageLogo.visibility = View.VISIBLE
                toolbarText.visibility = View.GONE
            }
            ToolbarTitleType.Text -> {
                imageLogo.visibility = View.GONE
                toolbarText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fragments are added, not replaced, so earlier ones stay in the container beneath the new
     * one. A root fragment skips the back stack, so pressing back with only the root shown
     * finishes the activity instead of popping to an empty container.
     */
    private fun fragmentTransaction(
        fragment: Fragment,
        animation: FragmentAnimation? = null,
        isRoot: Boolean = false
    ) {
        supportFragmentManager.beginTransaction().apply {
            // The animation may be null, as it is for the logo click listener; the
            // setCustomAnimations extension receives it as is.
            setCustomAnimations(animation)
            add(R.id.layout_container, fragment)
            if (!isRoot) {
                addToBackStack(null)
            }
        }
            .commit()
    }

    private fun initToolbar() {
        // 表示されるタイトルの変更
        toolbar.title = ""
        // 色を変更
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        // This must run before the supportActionBar block, so that supportActionBar refers to this
        // toolbar.
        setSupportActionBar(toolbar)

        // action barが存在する場合のみ行う
        supportActionBar?.run {
            // 戻る矢印を出す
            setDisplayHomeAsUpEnabled(true)
            // 戻る矢印を有効にする
            setDisplayShowHomeEnabled(true)
            // タイトル表示
            setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * Returns early when the intent holds neither an article with at least one tab id nor a news
     * tab. In that case no new listener is set and any earlier one stays. An article's first tab
     * id takes precedence over a news tab.
     */
    private fun setupLogoClickListener() {
        val nativeAppContent = intent?.getSerializableExtra(ARG_ARTICLE) as? NativeAppContent
        val newsTab = intent?.getSerializableExtra(ARG_NEWS_TAB) as? NewsTab

        // 現在のTabIdを取得
        val contentTabId = if (nativeAppContent != null) {
            nativeAppContent.tabIds.firstOrNull() ?: return
        } else {
            newsTab?.id ?: return
        }

        // Ids at or below Const.MEDIA_TAB_ID get no new logo listener.
        if (contentTabId <= Const.MEDIA_TAB_ID) {
            return
        }
        // ロゴのクリックリスナーを設定
        imageLogo.setOnClickListener {
            // 現在のTabIdから対応するNewsTabを取得
            val newsTab = newsTabManager.find(contentTabId)
            // The lookup runs at click time, so if NewsTabManager cannot find the tab, the tap
            // does nothing and logs nothing.
            if (newsTab != null) {
                // タブへの遷移をログに記録
                AppLog.create(this)
                    .setCategory(AppLogEventUtils.Category.Media)
                    .setName("to_feed")
                    .setProperty("from", "logo")
                    .setProperty("tab", newsTab.id)
                    .build()

                // 対応するfragmentFeedにトランザクション
                val mediaFeedFragment = MediaFeedFragment.newInstance(MediaFeed(newsTab))
                // Uses the defaults of no animation and not a root, so the feed goes on the back
                // stack and back returns to the article.
                fragmentTransaction(
                    mediaFeedFragment
                )
            }
        }
    }

    private fun showContent(intent: Intent?, isRoot: Boolean) {
        val nativeAppContent = intent?.getSerializableExtra(ARG_ARTICLE)
            as? NativeAppContent
        val newsTab = intent?.getSerializableExtra(ARG_NEWS_TAB) as? NewsTab
        // The Int extra comes back boxed as a Serializable, so the safe cast yields null when no
        // tab id was put.
        val tabId = intent?.getSerializableExtra(ARG_TAB_ID) as? Int
        val followContent = intent?.getSerializableExtra(ARG_FOLLOW_UP_CONTENT)
            as? FollowUpContent
        val topic = intent?.getSerializableExtra(ARG_TOPIC) as? ScheduleTopic
        // Order matters: an intent from createIntent(context, content, tabId) carries both the
        // article and a tab id, and the article wins. The tab id then reaches the fragment
        // through shownTabId, falling back to the lazy tabId property.
        shownTabId = tabId
        // Example: for createIntent(context, newsTab) the tab id is null, so shownTabId becomes
        // null and only the newsTab branch runs. If no branch matches, nothing is added.
        when {
            nativeAppContent != null -> showNativeContent(nativeAppContent, isRoot)
            newsTab != null -> showNativeContent(newsTab, isRoot)
            followContent != null -> showSingleFeedContent(Tab.FollowUp.id, isRoot, followContent)
            tabId != null -> showSingleFeedContent(tabId, isRoot, topic = topic)
        }
    }

    private fun showSingleFeedContent(
        tabId: Int,
        isRoot: Boolean = false,
        followUpContent: FollowUpContent? = null,
        topic: ScheduleTopic? = null
    ) {
        // Each supported id maps to a fragment and its animation: push history and schedule open
        // as modals, and follow-up opens as a push.
        val (fragment: Fragment, animation: FragmentAnimation) = when (tabId) {
            Tab.PushHistory.id -> {
                Pair(
                    SequenceFeedFragment.newInstance(SequenceFeed(tabId)),
                    FragmentAnimation.modalAnimation()
                )
            }
            Tab.FollowUp.id -> {
                Pair(
                    SequenceFeedFragment.newInstance(SequenceFeed(tabId), followUpContent),
                    FragmentAnimation.pushAnimation()
                )
            }
            Tab.Schedule.id -> {
                Pair(
                    SequenceFeedFragment.newInstance(ScheduleFeed(tabId, topic)),
                    FragmentAnimation.modalAnimation()
                )
            }
            else -> {
                Toast.makeText(this, getText(R.string.error_show_feed), Toast.LENGTH_SHORT)
                    .show()
                // Returning skips the transaction; if this was the root intent, the activity stays
                // open with an empty container.
                return
            }
        }

        fragmentTransaction(fragment, animation, isRoot)
    }

    private fun showNativeContent(content: NativeAppContent, isRoot: Boolean = false) {
        // Example: after onNewIntent with an article and tab id 5, this is 5. With no tab id in
        // that intent, it falls back to the lazy tabId, which may be Tab.None.id.
        val tabId = shownTabId ?: this.tabId
        val fragment = when (content) {
            is TrainNativeAppContent -> TrainNativeAppContentFragment.newInstance(content, tabId)
            is OwnedNativeAppContent -> OwnedNativeAppContentFragment.newInstance(content, tabId)
            is MediaNativeAppContent -> MediaNativeAppContentFragment.newInstance(content, tabId)
            is CampaignNativeAppContent -> CampaignNativeAppContentFragment.newInstance(content, tabId)
            is EarthquakeNativeAppContent -> EarthquakeNativeAppContentFragment.newInstance(
                content, tabId, content.earthquakeUrl)
            else -> null
        }
        // A content type outside the five handled ones yields null and nothing is shown, without
        // the error toast that the news-tab variant gives.
        fragment?.let {
            fragmentTransaction(fragment, FragmentAnimation.pushAnimation(), isRoot)
        }
    }

    private fun showNativeContent(newsTab: NewsTab, isRoot: Boolean = false) {
        // Only MEDIA and CAMPAIGN tab types have a feed fragment here; any other type shows the
        // error toast and adds nothing.
        val fragment: FeedFragment = when (newsTab.type) {
            TabType.MEDIA -> MediaFeedFragment.newInstance(MediaFeed(newsTab))
            TabType.CAMPAIGN -> CampaignFeedFragment.newInstance(CampaignFeed(newsTab))
            else -> {
                Toast.makeText(this, getText(R.string.error_show_feed), Toast.LENGTH_SHORT).show()
                return
            }
        }

        fragmentTransaction(fragment, FragmentAnimation.pushAnimation(), isRoot)
    }

    /**
     * Each changeToolbarImage overload switches to logo mode, sets the image, reattaches the
     * toolbar and reinstalls the logo listener from the current intent. Calling any one of them is
     * enough to make the logo clickable.
     */
    fun changeToolbarImage(drawable: Drawable) {
        changeToolbarTitleType(ToolbarTitleType.ImageLogo)
        imageLogo.setImageDrawable(drawable)
        setSupportActionBar(toolbar)
        setupLogoClickListener()
    }

    fun changeToolbarImage(@DrawableRes drawableId: Int) {
        changeToolbarTitleType(ToolbarTitleType.ImageLogo)
        imageLogo.setImageResource(drawableId)
        setSupportActionBar(toolbar)
        setupLogoClickListener()
    }

    fun changeToolbarImage(imageUrl: String) {
        changeToolbarTitleType(ToolbarTitleType.ImageLogo)
        // Glide loads the URL asynchronously, so the logo can stay blank until the image arrives.
        Glide.with(this).load(imageUrl).into(imageLogo)
        setSupportActionBar(toolbar)
        setupLogoClickListener()
    }

    /**
     * Text mode hides the logo but leaves any click listener already set on it.
     */
    fun changeToolbarTitle(title: String) {
        changeToolbarTitleType(ToolbarTitleType.Text)
        toolbarText.text = title
        setSupportActionBar(toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_content)
        initToolbar()
        // On recreation the fragment manager restores the stacked fragments itself, so adding the
        // root again would show a duplicate.
        if (savedInstanceState == null) {
            showContent(intent, true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Content from a new intent is never a root, so it stacks above what is already shown and
        // back returns to it.
        showContent(intent, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up closes the whole activity with all its stacked fragments rather than popping
                // one back stack entry.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
