/*
 * Base screen for feed tabs that loads pages of Content through a ContentLoader and receives the
 * results as EventBus events. onViewCreated binds the swipe layout and then the subclass's list.
 * onActivityCreated attaches the adapter, wires pull-to-refresh, and fetches the first page if the
 * adapter is empty. Refresh, more-load and error events are filtered by tab id, then fill or
 * extend the adapter. isLoading allows one load at a time, and isFeedEnd stops paging once an
 * empty page or the feed limit is reached. Pull-to-refresh and forceRefresh reset that state
 * before fetching again.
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
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.logic.content.ContentLoader
import jp.welverix.logic.content.ContentManager
import jp.welverix.model.GrandDateTime
import jp.welverix.model.content.Content
import jp.welverix.model.events.ArticleFetchErrorEvent
import jp.welverix.model.events.FeedMoreLoadEvent
import jp.welverix.model.events.FeedRefreshEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.update
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.GAEventUtils
import jp.welverix.util.L
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class FeedFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        val TAB_KEY = "tab"
    }

    /**
     * Name of the argument that holds the serialized MultiFeed, read from the TAB_KEY entry.
     */
    private val key: String? by lazy {
        arguments?.getString(TAB_KEY)
    }
    /**
     * Throws if the fragment has no arguments, via requireArguments.
     */
    val feed: MultiFeed by lazy {
        requireArguments().getSerializable(key) as MultiFeed
    }
    val articleManager: ContentLoader by lazy {
        ContentManager(requireContext(), feed)
    }

    abstract val contentsAdapter: ContentsAdapterInterface<Content>
    /**
     * Built eagerly; subclasses attach it to their list in initAdapter.
     */
    val scrollListener = ScrollListener()

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Set before each load call and cleared only by the refresh, more-load or error handlers;
     * while it is true, new fetch requests return early.
     */
    private var isLoading = false
    private var isFeedEnd = false

    private fun initLayout() {
        initSwipeLayout()
    }

    /**
     * The "end" log is sent only on the first transition to the end state; later calls only keep
     * the flag set.
     */
    private fun showEndText() {
        if (!isFeedEnd) {
            AppLog.create(requireContext())
                    .setCategory(AppLogEventUtils.Category.Feed)
                    .setName("end")
                    .setProperty("tab", feed.newsTab.id)
                    .build()
        }
        isFeedEnd = true
    }

    /**
     * Clearing isFeedEnd here lets scrolling request pages again after a refresh.
     */
    private fun refreshSettings() {
        MediationAdsManager.reset()
        GrandDateTime.updateGrandDateTime()
        articleManager.refresh()

        isFeedEnd = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d("FeedFragment onCreate()")
        // Registered here and unregistered in onDestroy, so the handlers below run for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        L.d("FeedFragment onActivityCreated: ${feed.currentPage}, ${feed.newsTab}")
        // initAdapter is called before restoreArticles so the list has its adapter before the
        // first items arrive.
        initAdapter()
        initLayout()
        restoreArticles(savedInstanceState)
    }

    override fun onDestroy() {
        L.d("${javaClass.simpleName} onDestroy()")
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    abstract override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
    }

    private fun bindView(view: View) {
        swipeRefreshLayout = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        bindList(view)
    }

    abstract fun bindList(view: View)

    abstract fun initAdapter()

    abstract fun scrollToTop()

    abstract fun sendVisibleAdsImpression()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        L.d("FeedFragment onSaveInstanceState: $outState")
    }

    fun forceRefresh() {
        L.d("FeedFragment forceRefresh()")
        refreshSettings()
        scrollToTop()
        fetchFirstArticle(true)
    }

    private fun fetchFirstArticle(isRefresh: Boolean) {
        L.d("FeedFragment fetchFirstArticle: ${feed.currentPage}, ${feed.newsTab}")
        // A forceRefresh during a load still resets settings and scrolls, but no second load is
        // started.
        if (isLoading) {
            return
        }

        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("load_page")
                .setProperty("page", feed.currentPage)
                .setProperty("tab", feed.newsTab.id)
                .build()

        isLoading = true
        // Only first-page fetches show the spinner; loadArticle does not.
        swipeRefreshLayout?.isRefreshing = true
        articleManager.load(feed, isRefresh)
    }

    private fun loadArticle() {
        if (isLoading || isFeedEnd) {
            return
        }

        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("load_page")
                .setProperty("page", feed.currentPage)
                .setProperty("tab", feed.newsTab.id)
                .build()

        isLoading = true
        articleManager.load(feed, true)
    }

    // Fetches the first page when the adapter has no items yet
    fun restoreArticles(savedInstanceState: Bundle?) {
        // The first page is fetched only when the adapter holds no items, after the feed is reset
        // and updated.
        if (contentsAdapter.isEmpty()) {
            feed.refresh()
            feed.update(requireContext())
            fetchFirstArticle(false)
        }
    }

    @Subscribe
    fun onEvent(event: FeedRefreshEvent<Content>) {
        // Used only in the debug log below.
        val log = "${event.newsTab.shortName}${javaClass.superclass.simpleName}"
        L.d("onEvent: FeedRefreshEvent: ${event.articles.size}, ${javaClass.simpleName}, feed: ${feed.newsTab}, subClass: $log")
        // Every registered FeedFragment receives every event, so comparing tab ids routes results
        // only to the fragment for that tab.
        if (feed.newsTab.id == event.newsTab.id) {
            feedRefreshComplete(event.articles)
        }
    }

    @Subscribe
    fun onEvent(event: FeedMoreLoadEvent<Content>) {
        val log = "${event.newsTab.shortName}${javaClass.superclass.simpleName}"
        L.d("onEvent: FeedMoreLoadEvent: subClass: $log")
        if (feed.newsTab.id == event.newsTab.id) {
            feedMoreLoadComplete(event.articles)
        }
    }

    @Subscribe
    fun onEvent(event: ArticleFetchErrorEvent) {
        val log = "${event.newsTab.shortName}${javaClass.superclass.simpleName}"
        L.d("onEvent: ArticleFetchErrorEvent: subClass: $log")
        if (feed.newsTab.id == event.newsTab.id) {
            feedFetchArticlesFail(event.exception)
        }
    }

    /**
     * Replaces all items with the new page and clears the loading flag and spinner.
     */
    fun feedRefreshComplete(articles: List<Content>) {
        isLoading = false
        contentsAdapter.clearItems()
        contentsAdapter.addAllItems(articles)
        swipeRefreshLayout?.isRefreshing = false

        // For the Overall tab, a refresh that leaves currentPage at 1 immediately requests the
        // next page.
        if (feed.newsTab.id == Tab.Overall.id && feed.currentPage == 1) {
            loadArticle()
        }
    }

    /**
     * An empty page marks the feed end; isLoading is still cleared and the empty list is added.
     */
    fun feedMoreLoadComplete(articles: List<Content>) {
        if (articles.isEmpty()) {
            showEndText()
        }

        isLoading = false

        contentsAdapter.addAllItems(articles)
    }

    override fun onResume() {
        super.onResume()
        L.d("${javaClass.simpleName}, onResume()")
    }

    override fun onPause() {
        super.onPause()
        L.d("${javaClass.simpleName}, onPause()")
    }

    override fun onStart() {
        super.onStart()
        L.d("${javaClass.simpleName}, onStart()")
    }

    fun feedFetchArticlesFail(e: Exception) {
        // isFeedEnd is left unchanged, so a later scroll or refresh can try again.
        Toast.makeText(context, getString(R.string.article_fetch_error), Toast.LENGTH_LONG).show()
        isLoading = false
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onRefresh() {
        L.d("FeedFragment onRefresh()")
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("refresh")
                .setProperty("action", GAEventUtils.FeedRefresh.Pull.name)
                .setProperty("tab", feed.newsTab.id)
                .build()

        refreshSettings()
        fetchFirstArticle(true)
    }

    private fun initSwipeLayout() {
        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeResources(R.color.accent)
    }

    /**
     * Requests the next page once the list nears its end. For example, with firstVisibleItem 18
     * and preFetchLoadCellCount 5, currentPos is 23, so a totalItemCount of 20 triggers a load and
     * 30 does not.
     */
    private fun onScrollList(firstVisibleItem: Int, totalItemCount: Int) {
        val currentPos = firstVisibleItem + feed.preFetchLoadCellCount
        if (totalItemCount < currentPos) {
            if (isLoading) {
                return
            }

            // At the feed limit, the end is shown instead of loading.
            if (feed.isLimit()) {
                showEndText()
                return
            }

            // Page 0 means no first page has loaded yet, so paging waits for it.
            if (feed.currentPage == 0) {
                return
            }

            loadArticle()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            // Without a view, nothing is bound yet, so no fetch is started.
            if (view == null) {
                return
            }

            if (contentsAdapter.isEmpty()) {
                L.d("FeedFragment setUserVisibleHint article is 0. fetch! ${feed.newsTab}")
                fetchFirstArticle(false)
            }
        }
    }

    inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Paging is checked only when the scroll state changes, not on every scroll offset; the
         * cast requires a LinearLayoutManager.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            val totalItemCount = layoutManager.itemCount
            onScrollList(firstVisibleItem, totalItemCount)
        }
    }
}
