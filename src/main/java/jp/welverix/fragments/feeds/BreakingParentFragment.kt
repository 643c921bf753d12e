/*
 * Shows the breaking-news feed as a swipe-to-refresh list inside a bottom-navigation tab, and
 * loads more pages as the user scrolls. A load starts when fetchFirstArticle or loadArticle calls
 * articleManager.load. The results arrive later as EventBus events, filtered by tab id, and these
 * either replace or extend the adapter's items. isLoading blocks overlapping loads and is cleared
 * by the success or error events; isFeedEnd stops paging. onViewCreated must bind the views before
 * onActivityCreated wires the adapter and swipe listener and starts the first load.
 */
package jp.welverix.fragments.feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.adapter.feed.BreakingContentsAdapter
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.logic.TabPositionManager
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.logic.content.ContentLoader
import jp.welverix.logic.content.ContentManager
import jp.welverix.model.GrandDateTime
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.events.ContentFetchErrorEvent
import jp.welverix.model.events.SingleFeedMoreLoadEvent
import jp.welverix.model.events.SingleFeedRefreshEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.BreakingFeed
import jp.welverix.model.tabs.LocationChange
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.TrainChange
import jp.welverix.model.tabs.update
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.DividerDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BreakingParentFragment : BottomNavigationFragment(), SwipeRefreshLayout.OnRefreshListener {

    /** The articleManager using for fetch articles of the feed */
    val articleManager: ContentLoader by lazy { ContentManager(requireContext(), feed) }
    /**
     * Added to the list in initAdapter; it passes scroll-state changes on to onScrollList.
     */
    val scrollListener = ScrollListener()
    /** The feed corresponding with this fragment  */
    private val feed: SingleFeed = BreakingFeed()
    /**
     * Set by showEndText and cleared only by refreshSettings; while true, loadArticle does
     * nothing.
     */
    private var isFeedEnd: Boolean = false
    /**
     * True from a load request until a refresh, more-load or error event for this tab arrives;
     * while true, every new load request is dropped.
     */
    private var isLoading: Boolean = false
    private var list: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Lazy like articleManager; initAdapter casts it back to BreakingContentsAdapter, so the
     * concrete type must stay that class.
     */
    private val contentsAdapter: ContentsAdapterInterface<Content> by lazy {
        BreakingContentsAdapter(requireContext(), feed, arrayListOf())
    }

    private fun bindList(view: View) {
        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.layoutManager = LinearLayoutManager(context)
        list?.addItemDecoration(DividerDecoration(requireContext()))
    }

    private fun bindView(view: View) {
        swipeRefreshLayout = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        bindList(view)
    }

    /**
     * Unlike loadArticle, this shows the refresh spinner and ignores isFeedEnd; the refresh flag
     * is passed straight to the loader.
     */
    private fun fetchFirstArticle(refresh: Boolean) {
        feed.currentPage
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
        swipeRefreshLayout?.isRefreshing = true
        // Nothing is returned here; the outcome comes back through the onEvent handlers.
        articleManager.load(feed, refresh)
    }

    private fun initAdapter() {
        list?.adapter = contentsAdapter as BreakingContentsAdapter
        list?.addOnScrollListener(scrollListener)
    }

    private fun initLayout() {
        initSwipeLayout()
    }

    private fun initSwipeLayout() {
        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(R.color.accent)
    }

    /**
     * Tapping the toolbar scrolls the list to the top; the settings item opens SettingsActivity
     * through the hosting activity, so that activity receives the result, not this fragment.
     */
    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setLogo(R.drawable.lg_header_title)
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@BreakingParentFragment.scrollToTop()
            }
        })
        toolbar.inflateMenu(R.menu.menu_home)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_settings -> {
                        AppLog.create(requireContext())
                            .setCategory(AppLogEventUtils.Category.Feed)
                            .setName("setting_click")
                            .build()
                        activity?.startActivityForResult(
                            SettingsActivity.makeIntent(requireContext()),
                            Const.AREA_CHANGE_REQUEST_CODE)
                        return true
                    }
                    else -> return super@BreakingParentFragment.onOptionsItemSelected(item)
                }
            }
        })
    }

    /**
     * Paging load without the spinner, skipped while a load is running or after the feed has
     * ended.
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

    /**
     * Loads the next page when the last items come within preFetchLoadCellCount of the first
     * visible row. For example, with a count of 5, 20 items and first visible item 16, 20 < 21, so
     * a load starts.
     */
    private fun onScrollList(firstVisibleItem: Int, itemCount: Int) {
        if (itemCount < firstVisibleItem + feed.preFetchLoadCellCount) {
            if (isLoading) {
                return
            }
            // After MAX_PAGE_SIZE pages (3), scrolling near the bottom marks the feed as ended
            // instead of loading.
            if (feed.currentPage >= MAX_PAGE_SIZE) {
                showEndText()
                return
            }
            // While currentPage is still 0, paging waits and leaves the load to the first-page
            // fetch.
            if (feed.currentPage == 0) {
                return
            }
            loadArticle()
        }
    }

    /**
     * Resets ad state, the shared date and the loader, and clears isFeedEnd so paging can resume;
     * current items stay visible until feedRefreshComplete replaces them.
     */
    private fun refreshSettings() {
        MediationAdsManager.reset()
        GrandDateTime.updateGrandDateTime()
        articleManager.refresh()
        isFeedEnd = false
    }

    private fun scrollToTop() {
        list?.smoothScrollToPosition(0)
    }

    private fun sendScreenLog() {
        // The stored area code is turned into a prefecture name for the log.
        val areaCode = PreferenceUtils.loadInt(requireContext(), Const.IntegerKeys.AREA_CODE)
        val areaName = AreaUtils.getPrefecture(areaCode).name
        AppLog.create(requireContext())
            .setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", "HomeActivity")
            .setProperty("tab", feed.tabId.id)
            .setProperty("area", areaName)
            .setProperty("cities", CityCodeUtils.currentCityCodeNames(requireContext()))
            .build()
    }

    /**
     * Sends an impression for each in-feed ad row visible right now, passing its adapter position.
     */
    private fun sendVisibleAdsImpression() {
        view?.run {
            val list = findViewById<View>(R.id.list) as RecyclerView
            val itemCount = contentsAdapter.getItemCount()
            val layout = list.layoutManager as LinearLayoutManager
            val firstPos = layout.findFirstVisibleItemPosition()
            val lastPos = layout.findLastVisibleItemPosition()
            "BreakingParentFragment sendVisibleAdsImpression: feed ${feed.tabId}, count= $itemCount, s= $firstPos, end= $lastPos"
            // Returns when no row is visible (-1) or when the last visible position is beyond the
            // adapter's item count, so getItem is never called out of range.
            if (itemCount <= lastPos || firstPos == -1 || lastPos == -1) {
                return
            }
            for (i in firstPos..lastPos) {
                val content = contentsAdapter.getItem(i)
                if (content is BlankAdContent) {
                    // visible Ad!
                    val ad = content.ad
                    // Ad rows whose ad is still null send no impression.
                    if (ad != null) {
                        "BreakingParentFragment sendVisibleAdsImpression visible Ad! ${feed.tabId}, ad= ${ad.title}"
                        MediationAdsManager.sendImpression(requireContext(), ad, AdPlace.INFEED, feed.tabId.id, i)
                    } else {
                        "BreakingParentFragment sendVisibleAdsImpression visible Ad! but null ${feed.tabId}"
                    }
                }
            }
        }
    }

    /**
     * Logs the end event only on the first change to ended, so repeated calls just keep the flag
     * set.
     */
    private fun showEndText() {
        if (!isFeedEnd) {
            AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("end")
                .setProperty("tab", feed.tabId.id)
                .build()
        }
        isFeedEnd = true
    }

    /**
     * Clears both the loading guard and the spinner, so a later pull or scroll can retry.
     */
    fun feedFetchArticlesFail(e: Exception) {
        Toast.makeText(context, getString(R.string.article_fetch_error), Toast.LENGTH_LONG).show()
        isLoading = false
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * An empty page is treated as the end of the feed; items from any page are appended, never
     * replaced.
     */
    fun feedMoreLoadComplete(articles: List<Content>) {
        if (articles.isEmpty()) {
            showEndText()
        }
        isLoading = false
        contentsAdapter.addAllItems(articles)
    }

    /**
     * Replaces all items with the new first page and stops the spinner.
     */
    fun feedRefreshComplete(articles: List<Content>) {
        isLoading = false
        contentsAdapter.apply {
            clearItems()
            addAllItems(articles)
        }
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Force refreshing articles and scrolling list to top.
     */
    fun forceRefresh() {
        refreshSettings()
        scrollToTop()
        fetchFirstArticle(true)
    }

    /**
     * Does nothing when the fragment is detached.
     */
    override fun moveDefaultPosition() {
        context ?: return
        scrollToTop()
    }

    /**
     * Runs after onViewCreated, so list and swipeRefreshLayout are bound; restoreArticles comes
     * last so the adapter is attached before any data arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        feed.currentPage
        initAdapter()
        initLayout()
        restoreArticles(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Paired with the unregister in onDestroy, so the fragment receives feed events for its
        // whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_breaking_parent, container, false).also {
            initToolbar(it)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: SingleFeedRefreshEvent<Content>) {
        event.contents.size
        // Events are broadcast for every tab, so only those whose tab id matches this feed are
        // handled.
        if (event.tabId.id == feed.tabId.id) {
            feedRefreshComplete(event.contents)
        }
    }

    /**
     * When the tab becomes visible, it logs the screen, records this tab as selected and sends
     * impressions for ads already on screen.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        }
        sendScreenLog()
        TabPositionManager.setSelectedTab(feed.tabId)
        sendVisibleAdsImpression()
    }

    override fun onRefresh() {
        AppLog.create(requireContext())
            .setCategory(AppLogEventUtils.Category.Feed)
            .setName("refresh")
            .setProperty("action", GAEventUtils.FeedRefresh.Pull.name)
            .setProperty("tab", feed.tabId.id)
            .build()
        refreshSettings()
        fetchFirstArticle(true)
    }

    /**
     * Same logging as onHiddenChanged, but skipped while the tab is hidden and with no ad
     * impressions.
     */
    override fun onResume() {
        super.onResume()
        if (isHidden) {
            return
        }
        sendScreenLog()
        TabPositionManager.setSelectedTab(feed.tabId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
    }

    /**
     * Area changes refresh only a LocationChange feed, train changes only a TrainChange feed,
     * badge refreshes always refresh, and other codes are ignored; whether a refresh happens
     * therefore depends on the interfaces BreakingFeed implements.
     */
    override fun refreshIfNeed(requestCode: Int) {
        context ?: return
        if (requestCode == Const.AREA_CHANGE_REQUEST_CODE) {
            if (feed !is LocationChange) {
                return
            }
            forceRefresh()

        } else if (requestCode == Const.TRAIN_CHANGE_REQUEST_CODE) {
            if (feed !is TrainChange) {
                return
            }
            forceRefresh()

        } else if (requestCode == Const.BADGE_REFRESH_REQUEST_CODE) {
            forceRefresh()
        }
    }

    fun restoreArticles(savedInstanceState: Bundle?) {
        // A non-empty adapter means items already exist, for example after the view is recreated
        // while the lazy adapter survives, so no reload is made.
        if (!contentsAdapter.isEmpty()) {
            return
        }
        // The feed is reset and updated before the first non-refresh fetch.
        feed.refresh()
        feed.update(requireContext())
        fetchFirstArticle(false)
    }

    @Subscribe
    fun onEvent(event: SingleFeedMoreLoadEvent<Content>) {
        event.tabId.id
        // Appends only pages loaded for this tab.
        if (event.tabId.id == feed.tabId.id) {
            feedMoreLoadComplete(event.contents)
        }
    }

    @Subscribe
    fun onEvent(event: ContentFetchErrorEvent) {
        event.tabId.id
        // Errors for other tabs are ignored, so their toasts and spinner state do not affect this
        // feed.
        if (event.tabId.id == feed.tabId.id) {
            feedFetchArticlesFail(event.exception)
        }
    }

    /**
     * Reacts only to scroll-state changes, not to every scroll offset, and uses the layout
     * manager's item count.
     */
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItem = manager.findFirstVisibleItemPosition()
            val itemCount = manager.itemCount
            contentsAdapter.getItemCount()
            this@BreakingParentFragment.onScrollList(firstVisibleItem, itemCount)
        }
    }

    companion object {

        /**
         * Highest currentPage at which paging stops; see onScrollList.
         */
        val MAX_PAGE_SIZE = 3

        fun newInstance(): BottomNavigationFragment {
            return BreakingParentFragment()
        }
    }
}
