/*
 * Shows a paged, pull-to-refresh list of contents for one feed tab, either a sequence feed or a
 * schedule feed. newInstance stores the feed, its bundle key, a page limit and optional follow-up
 * content in the arguments, and lazy properties read them back. onActivityCreated attaches the
 * adapter and scroll listener, then loads the first page if the adapter has no items. Scrolling
 * near the end loads more pages until the page limit is reached or an empty page arrives. Load
 * results come back as EventBus events filtered by tab id; isLoading blocks overlapping loads and
 * is cleared in the three result callbacks.
 */
package jp.welverix.fragments.feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.adapter.feed.SequenceContentsAdapter
import jp.welverix.logic.TabPositionManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.logic.content.ContentLoader
import jp.welverix.logic.content.ContentManager
import jp.welverix.model.GrandDateTime
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.FollowUpContent
import jp.welverix.model.events.SequenceFeedMoreLoadEvent
import jp.welverix.model.events.SequenceFeedRefreshEvent
import jp.welverix.model.events.SequenceFetchErrorEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.ScheduleFeed
import jp.welverix.model.tabs.SequenceFeed
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.model.tabs.update
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.SettingUtils
import jp.welverix.views.DividerDecoration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own refresh listener: a pull resets the loader state and forces a fresh first-page
 * load.
 */
class SequenceFeedFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * maxPageSize and TAB_ARGS are shared by every instance, and each newInstance call overwrites
     * them, so per-instance values are read from the bundle instead.
     */
    companion object {
        var maxPageSize = 0
        lateinit var TAB_ARGS: String
        val ARG_FOLLOW_UP_CONTENT = "arg_follow_up_content"
        private val ARG_TAB_KEY = "arg_tab_key"
        private val ARG_MAX_PAGE_SIZE = "arg_max_page_size"

        /**
         * When followUpContent is given, its contents seed the adapter and pull-to-refresh is
         * disabled in bindView.
         */
        fun newInstance(feed: SequenceFeed, followUpContent: FollowUpContent? = null): Fragment {
            // The tab id doubles as the bundle key, and the key itself is stored in the bundle
            // so `feed` reads its argument back with this instance's key.
            TAB_ARGS = feed.tabId.id.toString()
            // The page limit is stored in the bundle per instance (3 for a sequence feed, 1 for
            // a schedule feed).
            maxPageSize = 3
            val fragment: Fragment = SequenceFeedFragment()
            val bundle = Bundle()
            bundle.putSerializable(TAB_ARGS, feed)
            bundle.putString(ARG_TAB_KEY, TAB_ARGS)
            bundle.putInt(ARG_MAX_PAGE_SIZE, maxPageSize)
            // A null followUpContent is stored as a null value, and the lazy followUpContent reads
            // it back as null through the safe cast.
            bundle.putSerializable(ARG_FOLLOW_UP_CONTENT, followUpContent)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The schedule variant caps paging at one page and stores no follow-up key, so
         * followUpContent resolves to null.
         */
        fun newInstance(feed: ScheduleFeed): Fragment {
            TAB_ARGS = feed.tabId.id.toString()
            maxPageSize = 1
            val fragment: Fragment = SequenceFeedFragment()
            val bundle = Bundle()
            bundle.putSerializable(TAB_ARGS, feed)
            bundle.putString(ARG_TAB_KEY, TAB_ARGS)
            bundle.putInt(ARG_MAX_PAGE_SIZE, maxPageSize)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The key is read from ARG_TAB_KEY rather than TAB_ARGS, because TAB_ARGS holds the key of
     * whichever instance was created last.
     */
    val feed: SingleFeed by lazy {
        requireArguments().getSerializable(requireArguments().getString(ARG_TAB_KEY)) as SingleFeed
    }

    /**
     * maxPageSize is used only when the bundle lacks the key. For a schedule feed the value is 1,
     * so once currentPage reaches 1, scrolling marks the end instead of loading.
     */
    private val pageLimit: Int by lazy {
        requireArguments().getInt(ARG_MAX_PAGE_SIZE, maxPageSize)
    }

    private val followUpContent: FollowUpContent? by lazy {
        requireArguments().getSerializable(ARG_FOLLOW_UP_CONTENT) as? FollowUpContent
    }

    /**
     * The loader is built around the same feed that is later passed to load(feed, force).
     */
    val articleManager: ContentLoader by lazy {
        ContentManager(requireContext(), feed)
    }

    /**
     * The follow-up contents are used only when they are an ArrayList; otherwise, or with no
     * follow-up content, the adapter starts from a new empty list.
     */
    private val contentsAdapter: ContentsAdapterInterface<Content> by lazy {
        SequenceContentsAdapter(requireContext(), feed, followUpContent?.contents as? ArrayList<Content> ?: ArrayList<Content>())
    }

    /**
     * These views are nullable because they are bound only in onViewCreated; every later use goes
     * through a safe call.
     */
    private var list: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    val scrollListener = ScrollListener()
    private var isLoading = false
    /**
     * Set by showEndText and cleared only by refreshSettings, so once the end is reached,
     * scrolling loads nothing until a pull-to-refresh.
     */
    private var isFeedEnd = false

    // ----------------------------------------------------------------
    // region: lifecycle
    // ----------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The fragment stays registered from onCreate to onDestroy, so result events can arrive
        // while no view exists; the swipe layout is therefore touched only through safe calls.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_sequence, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter and scroll listener are attached before restoreArticles starts the first
        // load.
        initAdapter()
        initLayout()

        restoreArticles(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarTitle(toolbarTitle(feed.tabId))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment skips the screen log, ad impressions and the tab selection.
        if (isHidden) {
            return
        }
        sendScreenLog()
        sendVisibleAdsImpression()
        TabPositionManager.setSelectedTab(feed.tabId)
    }

    // ----------------------------------------------------------------
    // region: SwipeRefreshLayout.OnRefreshListener
    // ----------------------------------------------------------------
    override fun onRefresh() {
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("refresh")
                .setProperty("action", GAEventUtils.FeedRefresh.Pull.name)
                .setProperty("tab", feed.tabId.id)
                .build()

        // Settings are reset first so that isFeedEnd is cleared and the loader is refreshed before
        // the forced load.
        refreshSettings()
        fetchFirstArticle(true)
    }

    fun restoreArticles(savedInstanceState: Bundle?) {
        // Only an adapter with no items triggers a load. The feed is refreshed and updated first,
        // then the first page is fetched without forcing.
        if (contentsAdapter.isEmpty()) {
            feed.refresh()
            feed.update(requireContext())
            fetchFirstArticle(false)
        }

    }

    private fun bindView(view: View) {
        swipeRefreshLayout = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        // A follow-up view shows fixed seeded content, so pull-to-refresh is turned off.
        if (followUpContent != null) {
            swipeRefreshLayout?.isEnabled = false
        }
        bindList(view)
    }

    private fun bindList(view: View) {
        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.layoutManager = LinearLayoutManager(context)
        list?.addItemDecoration(DividerDecoration(requireContext()))
    }

    private fun initAdapter() {
        // This cast holds because contentsAdapter is always built as a SequenceContentsAdapter.
        list?.adapter = contentsAdapter as SequenceContentsAdapter
        list?.addOnScrollListener(scrollListener)
    }

    private fun initLayout() {
        initSwipeLayout()
    }

    private fun initSwipeLayout() {
        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(R.color.accent)
    }

    private fun refreshSettings() {
        // Resets the ad mediation state, the shared date-time and the loader before a new
        // first-page load.
        MediationAdsManager.reset()
        GrandDateTime.updateGrandDateTime()
        articleManager.refresh()
        isFeedEnd = false
    }

    private fun fetchFirstArticle(force: Boolean) {
        // While a load is in flight, this returns without logging or starting another load.
        if (isLoading) {
            return
        }
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("load_page")
                .setProperty("page", feed.currentPage)
                .setProperty("tab", feed.tabId.id)
                .build()
        isLoading = true
        // The spinner is shown only for first-page loads; the fail and refresh-complete callbacks
        // hide it.
        swipeRefreshLayout?.isRefreshing = true
        articleManager.load(feed, force)
    }

    /**
     * Loads a further page, always forced and without the spinner, unless a load is running or the
     * end was reached.
     */
    private fun loadArticle() {
        if (!isLoading && !isFeedEnd) {
            AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Feed)
                    .setName("load_page")
                    .setProperty("page", feed.currentPage)
                    .setProperty("tab", feed.tabId.id)
                    .build()
            isLoading = true

            articleManager.load(feed, true)
        }
    }

    private fun showEndText() {
        // The end event is logged only on the first transition to the end state.
        if (!isFeedEnd) {
            AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Feed)
                    .setName("end")
                    .setProperty("tab", feed.tabId.id)
                    .build()
        }
        isFeedEnd = true
    }

    private fun onScrollList(firstVisibleItemPosition: Int, itemCount: Int) {
        // The load triggers when fewer items remain than the prefetch count ahead of the first
        // visible row. For example, with 20 items, first visible 15 and a prefetch count of 6: 20
        // < 21, so the checks below run.
        if (itemCount < firstVisibleItemPosition + feed.preFetchLoadCellCount) {
            if (isLoading) {
                return
            }
            if (feed.currentPage >= pageLimit) {
                showEndText()
                return
            }
            // At page 0 no paging load starts; the first page comes only from fetchFirstArticle.
            if (feed.currentPage == 0){
                return
            }
            loadArticle()
        }
    }

    private fun sendScreenLog() {
        // The area code stored in preferences is mapped to its prefecture name for the log.
        val prefecturesName = AreaUtils.getPrefecture(PreferenceUtils.loadInt(requireContext(), Const.IntegerKeys.AREA_CODE)).name
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", SequenceFeedFragment::class.java.simpleName)
                .setProperty("tab", feed.tabId.id)
                .setProperty("area", prefecturesName)
                .setProperty("cities", CityCodeUtils.currentCityCodeNames(requireContext()))
                .build()
    }

    private fun sendVisibleAdsImpression() {
        // Returns when no view exists, such as before onCreateView or after the view is destroyed.
        val view = view ?: return
        val list = view.findViewById<View>(R.id.list) as RecyclerView
        val adapterSize = contentsAdapter.getItemCount()
        val firstVisiblePosition = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisiblePosition = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        // Skip while the visible range reaches past the adapter's items
        if (adapterSize <= lastVisiblePosition) {
            return
        }
        // LinearLayoutManager returns -1 when no item is visible. With last = -1 the size check
        // above does not return, so this check is what stops the loop.
        if (firstVisiblePosition == -1 || lastVisiblePosition == -1) {
            return
        }
        // The range is inclusive. With first 2 and last 5, positions 2 to 5 are checked, and each
        // blank ad slot holding an ad reports its adapter position.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            val content = contentsAdapter.getItem(i)
            if (content is BlankAdContent) {
                val ad = content.ad
                if (ad != null) {
                    MediationAdsManager.sendImpression(requireContext(), ad, AdPlace.INFEED, feed.tabId.id, i)
                }
            }
        }
    }

    /**
     * Tabs other than the three listed get an empty title.
     */
    private fun toolbarTitle(tabId: TabId): String =
            when (tabId.id) {
                Tab.PushHistory.id -> {
                    getString(R.string.sequence_title_breaking)
                }
                Tab.FollowUp.id -> {
                    // With no follow-up content, the format argument is null.
                    getString(R.string.sequence_title_follow_up, followUpContent?.title)
                }
                Tab.Schedule.id -> {
                    getString(R.string.schedule_feed_title_text, getScheduleTitle())
                }
                else -> {
                    ""
                }
            }

    private fun getScheduleTitle(): String {
        // A schedule feed with a topic uses the topic's name. Otherwise, including for
        // non-schedule feeds, the auto-time setting decides between the settings-derived title and
        // the trend title.
        return (feed as? ScheduleFeed)?.topic?.let {
            convertScheduleTopic(it)
        } ?: if (SettingUtils.enabledAutoTime(requireContext().contentResolver)) {
            SettingUtils.getScheduleSectionTitleText(requireContext())
        } else {
            getString(R.string.feed_footer_section_title_trend)
        }
    }

    private fun convertScheduleTopic(topic: ScheduleTopic): String =
            when (topic) {
                ScheduleTopic.Morning -> {
                    ScheduleTopic.Morning.categoryName(requireContext())
                }
                ScheduleTopic.Afternoon -> {
                    ScheduleTopic.Afternoon.categoryName(requireContext())
                }
                ScheduleTopic.Evening -> {
                    ScheduleTopic.Evening.categoryName(requireContext())
                }
                ScheduleTopic.Night -> {
                    ScheduleTopic.Night.categoryName(requireContext())
                }
            }

    // ----------------------------------------------------------------
    // region: callbacks
    // ----------------------------------------------------------------
    fun feedFetchArticlesFail(e: java.lang.Exception) {
        // Shows an error and ends the loading state so that a later scroll or pull can retry.
        Toast.makeText(context, getString(R.string.article_fetch_error), Toast.LENGTH_LONG).show()
        isLoading = false
        swipeRefreshLayout?.setRefreshing(false)
    }

    fun feedMoreLoadComplete(articles: List<Content>) {
        // An empty page marks the end of the feed, so no further paging load starts.
        if (articles.isEmpty()) {
            showEndText()
        }
        isLoading = false
        // Items are appended to the existing ones, unlike a refresh, which replaces them.
        contentsAdapter.addAllItems(articles)
    }

    fun feedRefreshComplete(articles: List<Content>) {
        isLoading = false
        // The current items are cleared first, so a refresh replaces the list instead of appending
        // to it.
        contentsAdapter.clearItems()
        contentsAdapter.addAllItems(articles)
        swipeRefreshLayout?.setRefreshing(false)
    }

    // ----------------------------------------------------------------
    // region: events
    // ----------------------------------------------------------------
    @Subscribe
    fun onEvent(event: SequenceFetchErrorEvent) {
        // Every registered instance receives every event; comparing tab ids routes each result
        // only to fragments showing the same tab.
        if (event.tabId.id == feed.tabId.id) {
            feedFetchArticlesFail(event.exception)
        }

    }

    @Subscribe
    fun onEvent(event: SequenceFeedMoreLoadEvent<Content>) {
        // Paging results for other tabs are ignored here.
        if (event.tabId.id == feed.tabId.id) {
            feedMoreLoadComplete(event.contents)
        }
    }

    @Subscribe
    fun onEvent(event: SequenceFeedRefreshEvent<Content>) {
        // Refresh results for other tabs are ignored here.
        if (event.tabId.id == feed.tabId.id) {
            feedRefreshComplete(event.contents)
        }
    }

    // ----------------------------------------------------------------
    // endregion: events
    // ----------------------------------------------------------------
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Runs on scroll state changes such as dragging, settling and idle, not on each scroll
         * offset, so the paging check runs only at those transitions.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val itemCount = layoutManager.itemCount
            onScrollList(firstVisibleItemPosition, itemCount)
        }
    }
    // ----------------------------------------------------------------
    // endregion: callbacks
    // ----------------------------------------------------------------
}
