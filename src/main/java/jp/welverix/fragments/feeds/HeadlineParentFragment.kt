/*
 * Shows the home feed as a pager of news tabs with a tab strip, built only from tabs whose
 * autoDisplay is set. NewsTabManager loads those tabs in onViewCreated, then the pager adapter is
 * created and bound. The newsTabs list is the shared source of tab order. Pager positions can run
 * past its size when the adapter loops, so code reduces them modulo the size or offsets them by
 * one full set. Settings and article results come back through onActivityResult, which reloads the
 * tabs and refreshes feeds. TabTransitionEvent jumps to a tab, offering to append it first if it
 * is hidden. View logs are skipped for the tab already logged.
 */
package jp.welverix.fragments.feeds

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import jp.welverix.R
import jp.welverix.activity.SettingsActivity
import jp.welverix.adapter.FragmentArrayPagerAdapter
import jp.welverix.logic.TabPositionManager
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.City
import jp.welverix.model.Prefecture
import jp.welverix.model.events.TabTransitionEvent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import jp.welverix.model.topics.SubscribeCode
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.AppLogEventUtils.Category
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Configs
import jp.welverix.util.Const.AREA_CHANGE_REQUEST_CODE
import jp.welverix.util.Const.ARTICLE_OPEN_REQUEST_CODE
import jp.welverix.util.Const.BADGE_REFRESH_REQUEST_CODE
import jp.welverix.util.Const.BooleanKeys
import jp.welverix.util.Const.DEFAULT_AREA_CODE
import jp.welverix.util.Const.IntegerKeys
import jp.welverix.util.Const.RemoteConfigKeys.SEGMENT_ID
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.Const.TRAIN_CHANGE_REQUEST_CODE
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.WelveRixTabLayout
import jp.welverix.views.WelveRixViewPager
import jp.welverix.views.QuestionDialog
import jp.welverix.views.TabAppendDialog
import jp.welverix.views.contracts.HomeViewEvent

class HeadlineParentFragment : BottomNavigationFragment(), HomeViewEvent.ViewPager, HomeViewEvent.TabLayout {

    private lateinit var viewPager: WelveRixViewPager
    /**
     * Assigned only inside the NewsTabManager.get callback in onViewCreated, so any method that
     * reads it before that callback runs throws UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: FragmentArrayPagerAdapter
    private lateinit var tabLayout: WelveRixTabLayout
    private lateinit var newsTabManager: NewsTabManager
    private var snackbar: Snackbar? = null
    /**
     * Displayed tabs in pager order; page p maps to newsTabs[p % size], so the modulo code in
     * onTabSelected and saveTabPositionLog needs this list to be non-empty.
     */
    private var newsTabs = emptyList<NewsTab>()
    /**
     * Id of the tab whose screen view was last logged; Tab.None.id means nothing is logged yet, so
     * the next view is always sent.
     */
    private var lastSendTabId = Tab.None.id

    /**
     * The adapter must be set before setupWithViewPager so the tab layout builds its tabs from the
     * adapter's pages; this fragment then receives pager loop and init callbacks and tab strip
     * actions.
     */
    private fun bindComponents() {
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.setEvent(this)
        tabLayout.setAction(this)
    }

    private fun initLayout() {
        viewPager.initialize(newsTabs.size)
        tabLayout.initialize(newsTabs.size)
    }

    /**
     * A tap on the toolbar scrolls the current page to the top.
     */
    private fun initToolbar(view: View) = view.findViewById<Toolbar>(R.id.toolbar)!!.apply {
        setLogo(R.drawable.lg_header_title)
        setOnClickListener {
            viewPager.currentItem.let { pagerAdapter.getFragment(it) }?.scrollToTop()
        }
        inflateMenu(R.menu.menu_home)
        setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_settings -> {
                    snackbar?.dismiss()
                    AppLog.create(requireContext())
                            .setCategory(Category.Feed)
                            .setName("setting_click")
                            .build()
                    // Started through the activity, so the result goes to the activity's
                    // onActivityResult and not directly to this fragment's.
                    activity?.startActivityForResult(
                            SettingsActivity.makeIntent(requireContext()),
                            AREA_CHANGE_REQUEST_CODE
                    )
                    true
                }
                else -> super@HeadlineParentFragment.onOptionsItemSelected(it)
            }
        }
    }

    /**
     * Persists a running count of opened articles, which showQuestionDialogIfNeeded compares
     * against the configured counts.
     */
    private fun readCountUp() {
        val before = PreferenceUtils.loadInt(requireContext(), IntegerKeys.READ_COUNT)
        PreferenceUtils.saveInt(requireContext(), IntegerKeys.READ_COUNT, before + 1)
    }

    /**
     * Called when the pager loops: jumps without animation to the given position, then lets the
     * adapter realign its pages around it.
     */
    private fun refreshFeedAndTabs(previousPosition: Int) {
        viewPager.setCurrentItem(previousPosition, false)
        pagerAdapter.positionUpdate(viewPager, previousPosition)
    }

    private fun refreshTabs(newsTabs: List<NewsTab>) {
        this.newsTabs = newsTabs
    }

    /**
     * The position may be a looped page index, so it is reduced modulo the tab count; with 5 tabs,
     * position 7 logs tab index 2. Returns without logging when that tab equals lastSendTabId, so
     * onResume followed by onTabSelected on the same tab sends a single view log.
     */
    private fun saveTabPositionLog(position: Int) {
        val area = PreferenceUtils.loadInt(requireContext(), IntegerKeys.AREA_CODE).let(AreaUtils::getPrefecture).name
        val newsTab = newsTabs[position % newsTabs.size]
        if(lastSendTabId == newsTab.id) return
        lastSendTabId = newsTab.id
        AppLog.create(requireContext())
                .setCategory(Category.Screen)
                .setName("view")
                .setProperty("name", "HomeActivity")
                .setProperty("tab", newsTab.id)
                .setProperty("area", area)
                .setProperty("cities", CityCodeUtils.currentCityCodeNames(requireContext()))
                .build()
    }

    private fun showQuestionDialogIfNeeded() {
        val readCount = PreferenceUtils.loadInt(requireContext(), IntegerKeys.READ_COUNT)
        // Needs an exact match, so the dialog appears only at the configured read counts and not
        // between them.
        if (Configs.ListOf.QuestionCounts.values.contains(readCount)) {
            QuestionDialog(requireActivity()).show()
        }
    }

    /**
     * The snackbar's action returns to the source tab and logs the transition as cancelled. In
     * loop mode the index is shifted by one full set of tabs, as in onEvent: with 5 tabs and the
     * source at index 1, it moves to page 6.
     */
    private fun showTabTransitionSnackbar(fromTabId: Int, toTabId: Int) {
        val tabName = Tab.fromId(toTabId).getTabName(requireContext())
        view?.run {
            snackbar = Snackbar.make(findViewById<View>(R.id.layout_coordinator)!!, getString(R.string.tab_transition_message, tabName), Snackbar.LENGTH_LONG)
            snackbar?.setAction(R.string.tab_transition_ok) {
                AppLog.create(requireContext())
                        .setCategory(Category.Tab)
                        .setName("transition_cancel")
                        .setProperty("from_tab", fromTabId)
                        .setProperty("to_tab", toTabId)
                        .build()
                val transitionIndex = newsTabs
                        .indexOfFirst { it.id == fromTabId }
                        .let { if (pagerAdapter.isLoop()) it + newsTabs.size else it }
                viewPager.currentItem = transitionIndex
                snackbar?.dismiss()
                snackbar = null
            }

            snackbar?.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.key))

            // Show only after the tab layout has been laid out
            tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    snackbar?.show()
                    // Removing itself means the snackbar is shown once, on the first layout pass,
                    // and not again on later passes.
                    tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Defers ensurePosition until the tab layout has been laid out again, so positioning runs
     * after tabUpdate's refresh has taken effect.
     */
    private fun tabMove(newsTab: NewsTab) {
        tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                pagerAdapter.ensurePosition(viewPager, newsTab)
                tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * The default of -1 matches no branch, so no refresh happens. For an area change, Gourmet and
     * Area are refreshed only when they are displayed, and Overall is always refreshed.
     */
    private fun tabRefreshIfNeeded(requestCode: Int = -1) {
        when (requestCode) {
            AREA_CHANGE_REQUEST_CODE -> {
                // グルメタブがある場合に更新
                if (!(newsTabs.indexOfFirst { it.id == Tab.Gourmet.id } < 0)) {
                    pagerAdapter.refreshTabs(Tab.Gourmet.id)
                }
                // エリア絞り込み対象のタブがある場合に更新
                if (!(newsTabs.indexOfFirst { it.id == Tab.Area.id } < 0)) {
                    pagerAdapter.refreshTabs(Tab.Area.id)
                }
                // エリア変化は強制更新を行う
                pagerAdapter.refreshTabs(Tab.Overall.id)
            }
            TRAIN_CHANGE_REQUEST_CODE -> {
                // 現状は強制的に更新
                pagerAdapter.refreshTabs(Tab.Overall.id)
            }
            BADGE_REFRESH_REQUEST_CODE -> {
                pagerAdapter.refreshTabs(Tab.Overall.id)
            }
        }
    }

    /**
     * Expects newsTabs to have been replaced already through refreshTabs. It resizes both views,
     * rebuilds the adapter's pages and the tab listeners in that order, then moves to the given
     * tab after layout.
     */
    private fun tabUpdate(newsTab: NewsTab) {
        val newPageCount = newsTabs.size
        viewPager.refresh(newPageCount)
        tabLayout.refresh(newPageCount)
        tabLayout.updateTabLayoutMode()
        pagerAdapter.refresh(newsTabs)
        pagerAdapter.tabRefresh(viewPager)
        tabLayout.setupTabListener()
        tabMove(newsTab)
    }

    /**
     * Compares each stored old code with the current code. Every pair that differs is queued, and
     * the old key is set to the current value, so a second call with no change sends nothing. For
     * example, old area 3 and area 5 queue one AREA change from 3 to 5, and OLD_AREA_CODE becomes
     * 5.
     */
    fun ensureSubscribeCodes() {
        val subscribeCodes = mutableListOf<SubscribeCode<Any>>()

        val oldAreaCode = PreferenceUtils.loadInt(requireContext(), IntegerKeys.OLD_AREA_CODE)
        val areaCode = PreferenceUtils.loadInt(requireContext(), IntegerKeys.AREA_CODE)
        if (oldAreaCode != areaCode) {
            subscribeCodes.add(SubscribeCode(oldAreaCode, areaCode, SubscribeType.AREA))
            PreferenceUtils.saveInt(requireContext(), IntegerKeys.OLD_AREA_CODE, areaCode)
        }

        val oldCityCode = PreferenceUtils.loadString(requireContext(), StringKeys.OLD_CITY_CODE)
        val cityCode = PreferenceUtils.loadString(requireContext(), StringKeys.CITY_CODE)
        if (oldCityCode != cityCode) {
            subscribeCodes.add(SubscribeCode(oldCityCode, cityCode, SubscribeType.CITY))
            PreferenceUtils.saveString(requireContext(), StringKeys.OLD_CITY_CODE, cityCode)
        }

        if(subscribeCodes.size != 0) {
            PushSubscribeManager(requireContext()).ensureCodeChange(subscribeCodes)
        }
    }

    fun handleLocation(prefecture: Prefecture, city: City) {
        // プリファレンス変更
        PreferenceUtils.saveInt(requireContext(), IntegerKeys.OLD_AREA_CODE, PreferenceUtils.loadInt(requireContext(), IntegerKeys.AREA_CODE))
        PreferenceUtils.saveInt(requireContext(), IntegerKeys.AREA_CODE, prefecture.id)
        val oldCityCode = PreferenceUtils.loadString(requireContext(), StringKeys.CITY_CODE)
        PreferenceUtils.saveString(requireContext(), StringKeys.OLD_CITY_CODE, oldCityCode)
        PreferenceUtils.saveString(requireContext(), StringKeys.CITY_CODE, city.code)
        // トースト
        Toast.makeText(requireContext(), requireContext()
                .resources
                .getString(R.string.area_changed_text, prefecture.name + city.name), Toast.LENGTH_SHORT).show()
        // UIに反映
        tabRefreshIfNeeded(AREA_CHANGE_REQUEST_CODE)
        // pushの購読リストも更新
        ensureSubscribeCodes()
    }

    /**
     * Does nothing when detached. getFragment gets the Overall tab's list index, which is not
     * offset for loop mode.
     */
    override fun moveDefaultPosition() {
        context ?: return
        pagerAdapter.ensurePosition(viewPager, Tab.Overall)
        pagerAdapter.getFragment(newsTabs.indexOfFirst { it.id == Tab.Overall.id })?.scrollToTop()
    }

    /**
     * For article results, a segment id of "0" ends handling here. Until the question dialog has
     * been marked shown, each result counts a read, may show the dialog, and returns before the
     * tab reload. Every other result reloads the tabs whatever its result code. The feed refresh
     * needs RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ARTICLE_OPEN_REQUEST_CODE) {
            val segmentId = FirebaseRemoteConfig.getInstance().getString(SEGMENT_ID)
            if (segmentId == "0") return
            val isAlreadyShown = PreferenceUtils.loadBoolean(requireContext(), BooleanKeys.ALREADY_SHOWN_QUESTION_DIALOG)
            if (!isAlreadyShown) {
                readCountUp()
                showQuestionDialogIfNeeded()
                return
            }
        }
        newsTabManager.get(TabType.all()) {
            val newsTabs = it.filter { it.autoDisplay }
            if (TabPositionManager.isTabChanged(this.newsTabs, newsTabs)) {
                refreshTabs(newsTabs)
                // first throws NoSuchElementException when Overall is not among the displayed
                // tabs, so this relies on Overall staying displayed.
                val overallTab = this.newsTabs.first { it.id == Tab.Overall.id }
                tabUpdate(overallTab)
                AppLog.create(requireContext())
                        .setCategory(Category.Tab)
                        .setName("setting")
                        .setProperty("tabs", this.newsTabs.map { it.id })
                        .build()
            }
        }
        if (resultCode != Activity.RESULT_OK) return
        tabRefreshIfNeeded(requestCode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with unregister in onDetach, so TabTransitionEvent is delivered only while
        // attached.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Only finds the views and sets up the toolbar; the adapter is created later, in
     * onViewCreated.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_headline_parent, container, false).also {
        viewPager = it.findViewById(R.id.view_pager)!!
        tabLayout = it.findViewById(R.id.tablayout)!!
        initToolbar(it)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * When the target tab is displayed, the index is offset in loop mode (6 tabs, index 2 gives
     * page 8), the move is logged, the pager jumps and the snackbar is shown. When it is hidden,
     * the append dialog is shown instead.
     */
    @Subscribe
    fun onEvent(event: TabTransitionEvent) {
        val transitionIndex = newsTabs
                .indexOfFirst { it.id == event.toTabId }
                .let {
                    val transitionIndex = it
                    if (transitionIndex < 0) {
                        requireActivity().let(::TabAppendDialog)
                                .showDialog(event.toTabId, DialogInterface.OnClickListener { _, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        val toId = event.toTabId
                                        val fromId = event.fromTabId
                                        // If the manager has no tab with this id, nothing is
                                        // appended or moved.
                                        newsTabManager.find(toId)?.also {
                                            it.autoDisplay = true
                                            // One above the highest shown priority, so the
                                            // appended tab sorts last.
                                            it.priority = (newsTabs.maxOfOrNull { tab -> tab.priority } ?: -1) + 1
                                            newsTabManager.update(it)
                                        }?.let {
                                            // Builds a new list with the tab at the end and passes
                                            // the appended tab to tabUpdate, so the pager settles
                                            // on it.
                                            refreshTabs(newsTabs + it)
                                            tabUpdate(it)
                                            showTabTransitionSnackbar(fromId, toId)
                                        }
                                    }
                                })
                        // Non-local return from the inline let: skips the log and the move,
                        // leaving the work to the dialog's positive button.
                        return
                    }
                    transitionIndex
                }
                .let { if (pagerAdapter.isLoop()) it + newsTabs.size else it }
        AppLog.create(requireContext())
                .setCategory(Category.Tab)
                .setName("transition")
                .setProperty("from_tab", event.fromTabId)
                .setProperty("to_tab", event.toTabId)
                .build()
        viewPager.currentItem = transitionIndex
        showTabTransitionSnackbar(event.fromTabId, event.toTabId)
    }

    /**
     * Hiding clears the logged tab, so showing the fragment again logs a view, records the
     * selected tab and sends ad impressions for the current page.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden) {
            lastSendTabId = Tab.None.id
        } else {
            pagerAdapter.getFragment(viewPager.currentItem)?.also {
                saveTabPositionLog(viewPager.currentItem)
                TabPositionManager.setSelectedTab(it.feed.newsTab)
                it.sendVisibleAdsImpression()
            }
        }
    }

    /**
     * Pager callback after setup; the feed starts on the Overall tab.
     */
    override fun onInitialized() {
        pagerAdapter.ensurePosition(viewPager, Tab.Overall)
    }

    override fun onPageLooped(previousPosition: Int) {
        refreshFeedAndTabs(previousPosition)
    }

    /**
     * Any page change dismisses a pending transition snackbar.
     */
    override fun onPageSelected(currentIndex: Int, previousIndex: Int) {
        snackbar?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Cleared so the next onResume logs the current tab again.
        lastSendTabId = Tab.None.id
    }

    override fun onResume() {
        super.onResume()
        // While hidden, onHiddenChanged does the logging when the fragment is shown.
        if(isHidden) return
        pagerAdapter.getFragment(viewPager.currentItem)?.also {
            saveTabPositionLog(viewPager.currentItem)
        }
    }

    override fun onTabLongPress() {
        // Uses the fragment's own startActivityForResult, so the result returns to this
        // onActivityResult with AREA_CHANGE_REQUEST_CODE.
        startActivityForResult(SettingsActivity.makeIntent(requireContext(), R.id.pref_category), AREA_CHANGE_REQUEST_CODE)
    }

    /**
     * Tapping the current tab again logs it and scrolls that page to the top.
     */
    override fun onTabReselected(currentTab: TabLayout.Tab) {
        pagerAdapter.getFragment(currentTab.position)?.let {
            AppLog.create(requireContext())
                    .setCategory(Category.Tab)
                    .setName("screen_to_top")
                    .setProperty("tab", it.feed.newsTab.id)
                    .build()
            it.scrollToTop()
        }
    }

    /**
     * Tab indexes are compared modulo the count, so a looped position pointing at the current tab
     * does not move the pager. For example, with 4 tabs, current page 5 and position 1 both give
     * index 1. The page at the position is still recorded, logged and sent impressions.
     */
    override fun onTabSelected(position: Int) {
        val newTabIndex = position % newsTabs.size
        val prevTabIndex = viewPager.currentItem % newsTabs.size
        pagerAdapter.getFragment(position)?.let {
            TabPositionManager.setSelectedTab(it.feed.newsTab)
            it.sendVisibleAdsImpression()
            saveTabPositionLog(position)
        }
        if (newTabIndex == prevTabIndex) return
        viewPager.currentItem = position
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newsTabManager = NewsTabManager(requireContext())
        newsTabManager.get(TabType.all()) {
            newsTabs = it.filter { it.autoDisplay }
            // Built with childFragmentManager, so the feed pages are nested in this fragment and
            // share its lifecycle.
            pagerAdapter = FragmentArrayPagerAdapter(requireContext(), newsTabs, childFragmentManager)
            bindComponents()
            initLayout()
        }
    }

    /**
     * Ignored while detached, because the refresh needs a context.
     */
    override fun refreshIfNeed(requestCode: Int) {
        context ?: run {
            return
        }
        tabRefreshIfNeeded(requestCode)
    }

    /**
     * Same reload as in onActivityResult, but the pager moves to the tab with priority 0; first
     * throws if no displayed tab has that priority.
     */
    fun sortTabsIfNeed() {
        context ?: run {
            return
        }
        newsTabManager.get(TabType.all()) {
            val sortedTabs = it.filter { it.autoDisplay }
            if (TabPositionManager.isTabChanged(newsTabs, sortedTabs)) {
                refreshTabs(sortedTabs)
                val overallTab = this.newsTabs.first { it.priority == 0 }
                tabUpdate(overallTab)
                AppLog.create(requireContext())
                        .setCategory(Category.Tab)
                        .setName("setting")
                        .setProperty("tabs", this.newsTabs.map { it.id })
                        .build()
            }
        }
    }

    companion object {

        /**
         * Returns the base type, so callers handle it like other bottom navigation pages.
         */
        fun newInstance(): BottomNavigationFragment {
            return HeadlineParentFragment()
        }

    }
}
