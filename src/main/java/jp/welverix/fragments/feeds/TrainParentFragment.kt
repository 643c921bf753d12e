/*
 * Shows the train feed as a pull-to-refresh list. A load starts in fetchFirstArticle, which raises
 * isLoading and the spinner and calls the content loader. Results come back through EventBus
 * events filtered by tab id: success replaces the adapter's items, and failure shows a toast. Both
 * paths clear isLoading, which is what lets the next load start. Views are bound in onViewCreated,
 * before onActivityCreated triggers the first load, so the list and swipe layout exist by the time
 * any fetch or scroll touches them.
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
import jp.welverix.adapter.feed.TrainContentsAdapter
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
import jp.welverix.model.tabs.LocationChange
import jp.welverix.model.tabs.SingleFeed
import jp.welverix.model.tabs.TrainChange
import jp.welverix.model.tabs.TrainFeed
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

class TrainParentFragment : BottomNavigationFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Returns early when the fragment is detached, because scrollToTop needs the bound list.
     */
    override fun moveDefaultPosition() {
        if (context == null) {
            return
        }
        scrollToTop()
    }

    /**
     * One feed instance is shared by the adapter and the loader, and events are matched against
     * its tab id. Its runtime type decides which request codes in refreshIfNeed cause a reload.
     */
    private val feed: SingleFeed = TrainFeed()
    lateinit var list: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Lazy because requireContext throws before attach; first access is in initLayout or
     * onActivityCreated, both after attach.
     */
    private val contentsAdapter: ContentsAdapterInterface<Content> by lazy {
        TrainContentsAdapter(requireContext(), feed, arrayListOf())
    }
    private val contentManager: ContentLoader by lazy {
        ContentManager(requireContext(), feed)
    }

    /**
     * Blocks overlapping loads. Only the success and failure handlers below reset it.
     */
    private var isLoading = false

    override fun refreshIfNeed(requestCode: Int) {
        if (context == null) {
            return
        }
        // An area change reloads only if the feed implements LocationChange, and a train change
        // only if it implements TrainChange. A badge refresh always reloads, and any other code is
        // ignored.
        when (requestCode) {
            Const.AREA_CHANGE_REQUEST_CODE -> {
                if (feed is LocationChange) {
                    forceRefresh()
                }
            }
            Const.TRAIN_CHANGE_REQUEST_CODE -> {
                if (feed is TrainChange) {
                    forceRefresh()
                }
            }
            Const.BADGE_REFRESH_REQUEST_CODE -> forceRefresh()
        }
    }

    fun forceRefresh() {
        // Settings are refreshed before the fetch so the loader works from the updated timestamp.
        refreshSettings()

        scrollToTop()

        fetchFirstArticle(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads only when the adapter is empty, so a view rebuilt for the same fragment instance
        // keeps its items instead of reloading.
        if (contentsAdapter.isEmpty()) {
            feed.refresh()
            feed.update(requireContext())

            fetchFirstArticle(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered for the fragment's whole lifetime, matched by the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
        initLayout()
    }

    private fun initToolbar(view: View) {
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)!!
        toolbar.setLogo(R.drawable.lg_header_title)
        toolbar.setOnClickListener {
            scrollToTop()
        }
        toolbar.inflateMenu(R.menu.menu_home)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_settings -> {
                    AppLog.create(requireContext())
                            .setCategory(AppLogEventUtils.Category.Feed)
                            .setName("setting_click")
                            .build()

                    // Uses the same request code that refreshIfNeed treats as an area change.
                    activity?.startActivityForResult(SettingsActivity.makeIntent(requireContext()), Const.AREA_CHANGE_REQUEST_CODE)
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    private fun bindView(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)!!
        list = view.findViewById(R.id.list)!!
    }

    private fun initLayout() {
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.accent)
        list.layoutManager = LinearLayoutManager(context)
        // The cast requires the adapter to be the concrete TrainContentsAdapter, which the lazy
        // initializer guarantees.
        list.adapter = contentsAdapter as TrainContentsAdapter
        list.addItemDecoration(DividerDecoration(requireContext()))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            sendScreenLog()

            TabPositionManager.setSelectedTab(feed.tabId)
            sendVisibleAdsImpression()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_train_parent, container, false).apply {
            initToolbar(this)
        }
    }

    private fun refreshSettings() {
        GrandDateTime.updateGrandDateTime() // 日時を更新
        contentManager.refresh() // 更新日時をきにコンテンツの更新をかける
    }

    /**
     * Pull-to-refresh does the same as forceRefresh, minus the scroll, after logging the pull with
     * the tab id.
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

    private fun fetchFirstArticle(refresh: Boolean) {
        // A pull while a load is running is dropped, and the spinner stays on until the running
        // load finishes.
        if (isLoading) return

        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Feed)
                .setName("load_page")
                .setProperty("page", feed.currentPage)
                .setProperty("tab", feed.tabId.id)
                .build()

        isLoading = true
        swipeRefreshLayout.isRefreshing = true

        // Completion is handled only by the onEvent handlers below; without one of those events,
        // isLoading stays true and later fetches are skipped.
        contentManager.load(feed, refresh)
    }

    override fun onResume() {
        super.onResume()
        // While hidden, the screen log is sent from onHiddenChanged when the tab is shown instead.
        if (isHidden) return

        sendScreenLog()
    }

    private fun sendScreenLog() {
        // The stored area code is turned into a prefecture name for the log.
        val prefCode = PreferenceUtils.loadInt(requireContext(), Const.IntegerKeys.AREA_CODE)
        val prefectureName = AreaUtils.getPrefecture(prefCode).name

        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", "HomeActivity")
                .setProperty("tab", feed.tabId.id)
                .setProperty("area", prefectureName)
                .setProperty("cities", CityCodeUtils.currentCityCodeNames(requireContext()))
                .build()
    }

    private fun scrollToTop() {
        list.smoothScrollToPosition(0)
    }

    fun feedRefreshComplete(articles: List<Content>) {
        isLoading = false

        // Each load replaces the whole list rather than appending a page.
        contentsAdapter.clearItems()
        contentsAdapter.addAllItems(articles)
        swipeRefreshLayout.isRefreshing = false
    }

    @Subscribe
    fun onEvent(event: SingleFeedRefreshEvent<Content>) {
        // Events can carry any tab's results, so only those whose tab id matches this feed are
        // applied.
        if (feed.tabId.id == event.tabId.id) {
            feedRefreshComplete(event.contents)
        }
    }

    @Subscribe
    fun onEvent(event: ContentFetchErrorEvent) {
        if (event.tabId.id == feed.tabId.id) {
            feedFetchArticlesFail(event.exception)
        }
    }

    /**
     * Clears the same loading state as success does, so a pull after an error can fetch again.
     */
    fun feedFetchArticlesFail(e: Exception) {
        Toast.makeText(context, getString(R.string.article_fetch_error), Toast.LENGTH_LONG).show()
        isLoading = false
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * 可視部分に含まれるBlankContentだけをインプレッション送る
     */
    private fun sendVisibleAdsImpression() {
        // There is no view before onCreateView or after the view is destroyed, so nothing is
        // logged then.
        val view = view ?: return
        val list = view.findViewById<View>(R.id.list) as RecyclerView
        val adapter = contentsAdapter
        val itemCount = adapter.getItemCount()

        val startPosition = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val endPosition = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // If the last visible position is not below the item count, for example 5 items with last
        // visible position 5, the method skips the whole range rather than logging part of it.
        if (itemCount <= endPosition) {
            return
        }
        // Either position is -1 when nothing is laid out.
        if (startPosition == -1 || endPosition == -1) return // 表示中のアイテムがない場合

        // The range is inclusive. With visible positions 2 to 6, and blank ads at 3 and 6, two
        // impressions are logged, with positions 3 and 6.
        for (position in startPosition..endPosition) {
            if (adapter.getItem(position) is BlankAdContent) {
                AppLog.create(requireContext())
                        .setName("impression")
                        .setProperty("position", position)
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setAdPlace(AdPlace.TRAIN)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("text", "")
                        .setProperty("tab", feed.tabId.id)
                        .setProperty("description", "")
                        .setProperty("image_url", "")
                        .build()
            }
        }
    }

    companion object {
        fun newInstance(): BottomNavigationFragment = TrainParentFragment()
    }
}
