/*
 * Shows the lifeline feed as a pull-to-refresh list with a settings toolbar, as one bottom
 * navigation screen. Loading is asynchronous: fetchFirstArticle sets isLoading, shows the spinner
 * and asks the content loader. The result comes back as an EventBus event, matched by tab id, that
 * either replaces the adapter's items or shows an error toast. The fragment registers on the bus
 * in onCreate and unregisters in onDestroy. Views are bound in onViewCreated, which runs before
 * onActivityCreated starts the first load.
 */
package jp.welverix.fragments.feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.adapter.feed.LifelineContentsAdapter
import jp.welverix.logic.TabPositionManager
import jp.welverix.logic.content.ContentLoader
import jp.welverix.logic.content.ContentManager
import jp.welverix.model.GrandDateTime
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.events.ContentFetchErrorEvent
import jp.welverix.model.events.SingleFeedRefreshEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.LifelineFeed
import jp.welverix.model.tabs.LocationChange
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.TrainChange
import jp.welverix.model.tabs.update
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.DividerDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LifelineParentFragment : BottomNavigationFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stops loads from overlapping; set in fetchFirstArticle and cleared only by
     * feedRefreshComplete or feedFetchArticlesFail, so it stays true until a matching result or
     * error event arrives.
     */
    private var isLoading                   = false
    lateinit var list: RecyclerView
    private lateinit var swipeRefreshLayout 	: SwipeRefreshLayout

    private val feed: SingleFeed = LifelineFeed()
    /**
     * Lazy because requireContext() throws before the fragment is attached; first used in
     * initLayout, after attachment.
     */
    private val contentsAdapter: ContentsAdapterInterface<Content> by lazy { LifelineContentsAdapter(requireContext(), feed, arrayListOf()) }
    private val contentManager: ContentLoader                             by lazy { ContentManager(requireContext(), feed) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Must stay paired with the unregister in onDestroy; the two @Subscribe methods below are
        // how load results reach this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        L.all()
        val view = inflater.inflate(R.layout.fragment_lifeline_parent, container, false)
        initToolbar(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
        initLayout()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads only when the adapter holds nothing, so a recreated view on the same fragment
        // instance keeps the items it already had instead of reloading.
        if (contentsAdapter.isEmpty()) {
            feed.refresh()
            feed.update(requireContext())
            // false marks an initial load rather than a pull refresh; swipeRefreshLayout is
            // already bound here because onViewCreated ran first.
            fetchFirstArticle(false)
        }
    }
    private fun bindView(view: View) {
        // The !! turns an id missing from the layout into an immediate crash rather than a later
        // lateinit error.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)!!
        list = view.findViewById(R.id.list)!!
    }


    override fun onDestroy() {
        L.all()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    private fun initLayout() {
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.accent)
        list.layoutManager = LinearLayoutManager(context)
        // The cast is needed because the interface type is not a RecyclerView adapter; it holds
        // because the lazy property always builds a LifelineContentsAdapter.
        list.adapter = contentsAdapter as LifelineContentsAdapter
        list.addItemDecoration(DividerDecoration(requireContext()))
    }

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!

        toolbar.setLogo(R.drawable.lg_header_title)
        // Tapping anywhere on the toolbar scrolls the list back to the top.
        toolbar.setOnClickListener { scrollToTop() }
        toolbar.inflateMenu(R.menu.menu_home)
        toolbar.setOnMenuItemClickListener {
            return@setOnMenuItemClickListener when(it.itemId) {
                R.id.action_settings -> {
                    AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Feed)
                        .setName("setting_click")
                        .build()
                    // Started on the activity, so the result with AREA_CHANGE_REQUEST_CODE is
                    // delivered to the activity's onActivityResult, not to this fragment.
                    activity?.startActivityForResult(SettingsActivity.makeIntent(requireContext()), Const.AREA_CHANGE_REQUEST_CODE)
                    true
                }

                else -> super.onOptionsItemSelected(it)
            }
        }
    }

    /**
     * Logs a screen view with the tab, the prefecture name for the saved AREA_CODE and the current
     * city names; onResume and onHiddenChanged call it only while the fragment is visible.
     */
    private fun sendScreenLog() {
        val areaCode = PreferenceUtils.loadInt(requireContext(), Const.IntegerKeys.AREA_CODE)
        val area = AreaUtils.getPrefecture(areaCode).name

        AppLog.create(requireContext())
              .setCategory(AppLogEventUtils.Category.Screen)
              .setName("view")
              .setProperty("name", "HomeActivity")
              .setProperty("tab", feed.tabId.id)
              .setProperty("area", area)
              .setProperty("cities", CityCodeUtils.currentCityCodeNames(requireContext()))
              .build()
    }

    /**
     * Maps a finished activity's request code to a forced reload. Area and train changes reload
     * only when this feed implements LocationChange or TrainChange, a badge refresh always
     * reloads, and any other code is ignored. Without a context the fragment is detached and
     * nothing happens.
     */
    override fun refreshIfNeed(requestCode: Int) {
        if (context == null) {
            L.all()
        } else {
            if (requestCode == Const.AREA_CHANGE_REQUEST_CODE) {
                if (feed is LocationChange) {
                    forceRefresh()
                }
            } else if (requestCode == Const.TRAIN_CHANGE_REQUEST_CODE) {
                if (feed is TrainChange) {
                    forceRefresh()
                }
            } else if (requestCode == Const.BADGE_REFRESH_REQUEST_CODE) {
                forceRefresh()
            }
        }
    }


    /**
     * 一番上へスクロール
     */
    override fun moveDefaultPosition() {
        // A detached fragment returns early, since list may not be bound.
        if (context == null) { return Unit }
        scrollToTop()
    }


    /**
     * 一番上にスクロール
     */
    private fun scrollToTop() {
        list.smoothScrollToPosition(0)
    }
    /**
     * When a load is already running the call is dropped, so a forced or pulled refresh during a
     * load does not start a second one; refresh is passed to the loader unchanged.
     */
    private fun fetchFirstArticle(refresh: Boolean) {
        L.all(feed.currentPage, feed.javaClass.simpleName)

        if (isLoading) { return }

        AppLog.create(requireContext())
            .setCategory(AppLogEventUtils.Category.Feed)
            .setName("load_page")
            .setProperty("page", feed.currentPage)
            .setProperty("tab", feed.tabId.id)
            .build()

        isLoading = true
        // Turned on here for loads that do not come from a pull; either result handler turns it
        // off again.
        swipeRefreshLayout.isRefreshing = true

        contentManager.load(feed, refresh)
    }

    private fun refreshSettings() {
        GrandDateTime.updateGrandDateTime()
        contentManager.refresh()
    }

    /**
     * Refreshes settings, jumps to the top, then reloads with refresh=true; refreshIfNeed uses it
     * for every code it handles.
     */
    fun forceRefresh() {
        L.all()
        refreshSettings()
        scrollToTop()
        fetchFirstArticle(true)
    }


    override fun onResume() {
        super.onResume()

        // A hidden tab also resumes along with its activity; skipping it means only the visible
        // tab reports a screen view.
        if (isHidden) { return }

        sendScreenLog()
    }

    /**
     * Runs when show/hide switches tabs. On becoming visible the fragment logs the screen, records
     * this tab as selected and logs impressions for the ad rows on screen.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) { return }

        sendScreenLog()

        TabPositionManager.setSelectedTab(feed.tabId)

        sendVisibleAdsImpression()
    }

    fun feedFetchArticlesFail(e: Exception) {
        Toast.makeText(context, getString(R.string.article_fetch_error), Toast.LENGTH_LONG).show()
        isLoading = false
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Replaces rather than appends: the adapter is cleared first, so the list shows exactly the
     * delivered articles, and an empty list leaves it empty.
     */
    fun feedRefreshComplete(articles: List<Content>) {
        isLoading = false
        contentsAdapter.clearItems()
        contentsAdapter.addAllItems(articles)
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * For each visible row that is a BlankAdContent, logs an AdMob impression with its adapter
     * position. For example, with 10 items and rows 2 to 5 on screen, items 2, 3, 4 and 5 are
     * checked.
     */
    private fun sendVisibleAdsImpression() {
        L.all()
        view?.apply {
            val list       = findViewById<RecyclerView>(R.id.list)!!
            val totalCount = contentsAdapter.getItemCount()
            val firstVisibleItemPosition = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleItemPosition  = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            L.d("tabId = ${feed.tabId.id} totalCount = $totalCount, visibleCount = $firstVisibleItemPosition, visibleLastCount = $lastVisibleItemPosition")
            // Skips when the layout reports a row at or past the adapter's end, e.g. last position
            // 10 with 10 items, which would send getItem out of range.
            if (totalCount <= lastVisibleItemPosition) { return }

            for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                // NO_POSITION is -1 when nothing is laid out; the range -1..-1 still runs once, so
                // this break comes before getItem(-1).
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                    break
                }

                if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                    break
                }

                when(val it = contentsAdapter.getItem(i)) {
                    is BlankAdContent -> {
                        AppLog.create(requireContext())
                            .setName("impression")
                            .setProperty("position", i)
                            .setCategory(AppLogEventUtils.Category.Ad)
                            .setAdPlace(AdPlace.LIFELINE)
                            .setAdType(AdTypes.AdMob)
                            .setProperty("text", "")
                            .setProperty("tab", feed.tabId.id)
                            .setProperty("description", "")
                            .setProperty("image_url", "")
                            .build()
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh callback, with the spinner already showing; it does the same settings
     * refresh and forced reload as forceRefresh, but without scrolling.
     */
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

    @Subscribe
    fun onEvent(event: SingleFeedRefreshEvent<Content>) {
        L.all("onEvent: SingleFeedRefreshEvent: " + event.contents.size + ", " +
                LifelineParentFragment::class.java.simpleName + ", feed: " + feed.toString())

        // The bus is shared, so only events carrying this feed's tab id are applied and results
        // for other tabs are ignored.
        if (feed.tabId.id == event.tabId.id) {
            feedRefreshComplete(event.contents)
        }
    }

    @Subscribe
    fun onEvent(event: ContentFetchErrorEvent) {
        L.d("tabId = ${event.tabId.id}")
        // Same tab id filter as the success event, so an error for another tab does not stop this
        // tab's spinner.
        if (event.tabId.id == feed.tabId.id) {
            feedFetchArticlesFail(event.exception)
        }
    }


    companion object {
        fun newInstance(): BottomNavigationFragment = LifelineParentFragment()
    }
}
