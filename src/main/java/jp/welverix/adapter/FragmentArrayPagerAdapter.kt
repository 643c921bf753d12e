/*
 * Gives a ViewPager one FeedFragment per NewsTab, built once and kept in itemHashMap. On phones
 * with more than three tabs it reports a multiplied count so the pager can scroll around the tab
 * list without end, and it reduces each virtual position modulo the tab count to find the
 * fragment. instantiateItem, destroyItem, refreshUpdate and positionUpdate each open a shared
 * FragmentTransaction if none is pending, and finishUpdate commits and flushes it. The primary tab
 * and its neighbours stay attached; a removed tab's SavedState goes into savedStateMap so it can
 * be restored later, and saveState/restoreState persist that map.
 */
package jp.welverix.adapter

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import jp.welverix.fragments.feeds.CampaignFeedFragment
import jp.welverix.fragments.feeds.FeedFragment
import jp.welverix.fragments.feeds.IndexFeedFragment
import jp.welverix.model.tabs.AreaFeed
import jp.welverix.model.tabs.CampaignFeed
import jp.welverix.model.tabs.CategoryAreaFeed
import jp.welverix.model.tabs.IndexFeed
import jp.welverix.model.tabs.MediaFeed
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ScreenUtils
import jp.welverix.util.TrainCodeUtils

class FragmentArrayPagerAdapter(
        val context: Context,
        override var newsTabs: List<NewsTab>,
        val fragmentManager: FragmentManager)
    : PagerAdapter(), PagerTabs {

    /**
     * Tab lists of 0 to 3 entries use the non-wrapping neighbour rule in isContinuousTabIndex;
     * getCount also stops looping at 3 tabs (size > 3).
     */
    private val LOOP_START_TAB_COUNT = 4

    /**
     * Insertion order follows newsTabs when the map is built. saveState and restoreState depend on
     * that order, because they match entries by index through the "f$index" keys and elementAt.
     */
    private val itemHashMap = LinkedHashMap<NewsTab, FeedFragment>()
    /**
     * Holds one entry per key of itemHashMap, in the same order; null means there is no state to
     * restore. saveState writes the values as an array that restoreState maps back by position.
     */
    private val savedStateMap = LinkedHashMap<NewsTab, Fragment.SavedState?>()

    /**
     * The pending transaction shared by the add/remove paths; it is null whenever nothing is
     * pending, and finishUpdate resets it to null.
     */
    private var mCurTransaction: FragmentTransaction? = null
    /**
     * Set by setPrimaryItem and cleared by refreshUpdate/positionUpdate. While it is null,
     * isContinuousTabs returns false for every tab, so an update pass detaches every attached
     * fragment.
     */
    private var mCurrentPrimaryItem: FeedFragment? = null

    private val isTablet: Boolean

    init {
        // getCount and isContinuousTabIndex read this flag: tablets never loop and use the
        // non-wrapping neighbour rule.
        isTablet = ScreenUtils.isXLargeTablet(context)

        initItems()
    }

    /**
     * Requires newsTabs[looped] to be a key of itemHashMap; the !! throws otherwise. tabRefresh
     * rebuilds the map against the current newsTabs.
     */
    private fun getItem(position: Int): FeedFragment {
        val loopedPosition = loopPosition(position)
        val newsTab = newsTabs[loopedPosition]

        return itemHashMap[newsTab]!!
    }

    private fun initItems() {
        newsTabs.forEachIndexed { index, tab ->
            L.d("[tab$index] \"${tab.shortName}\" created #$index / ${newsTabs.size}")

            // [レイヤ化の死角] Const読み込んでいるのだ・・・！(層がちゃんと分離できていない)
            val areaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
            val userArea = CityCodeUtils.currentCityCodeFillCapital(context)

            // The Overall and Area ids are matched before the tab type. The Overall feed gets both
            // the area and train codes, Area and the category fallback get only the area, and
            // Media and Campaign feeds get neither.
            val feedFragment: FeedFragment = when (tab.id) {
                Tab.Overall.id -> {
                    val overallFeed = IndexFeed(newsTabs[index])
                    overallFeed.locationChange(areaCode, userArea)
                    overallFeed.trainChange(TrainCodeUtils.currentTrainCodes(context))
                    IndexFeedFragment.newInstance(overallFeed)
                }
                Tab.Area.id    -> {
                    val areaFeed = AreaFeed(newsTabs[index])
                    areaFeed.locationChange(areaCode, userArea)
                    IndexFeedFragment.newInstance(areaFeed)
                }
                else           -> {
                    when (tab.type) {
                        TabType.MEDIA    -> IndexFeedFragment.newInstance(MediaFeed(newsTabs[index]))
                        TabType.CAMPAIGN -> CampaignFeedFragment.newInstance(CampaignFeed(newsTabs[index]))
                        else             -> {
                            val localCategoryFeed = CategoryAreaFeed(newsTabs[index])
                            localCategoryFeed.locationChange(areaCode, userArea)
                            IndexFeedFragment.newInstance(localCategoryFeed)
                        }
                    }
                }
            }
            itemHashMap[tab] = feedFragment
            // A null placeholder keeps savedStateMap's keys in the same order as itemHashMap's.
            savedStateMap[tab] = null
        }
    }

    /**
     * バーチャルページングフィードリソースのインデックスを実フィードリソースのインデックスに変換します。
     */
    private fun loopPosition(position: Int): Int {
        // For example, with 5 tabs, virtual position 12 gives 12 % 5 = 2. With an empty newsTabs
        // the modulo divides by zero and throws.
        val loopedPosition = position % newsTabs.size
        return loopedPosition
    }

    /**
     * 現在のプライマリタブに連続するタブを追加し、それ以外を削除したうえでプライマリをクリアします。
     */
    private fun refreshUpdate(container: ViewGroup) {
        L.i("refreshUpdate")

        // Joins a transaction already opened by instantiateItem or destroyItem, so all changes
        // commit together in finishUpdate.
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction()
        }

        // 必要に応じて継続するタブかをセットアップする
        for ((tab, fragment) in itemHashMap) {
            // The index is used only in the log output.
            val idx = newsTabs.indexOf(tab)

            val isContinuousTab = isContinuousTabs(mCurrentPrimaryItem?.feed?.newsTab, tab)
            // Neighbours of the primary that are not attached are added, and attached
            // non-neighbours are removed; fragments that are already in the right state are left
            // alone.
            if (isContinuousTab) {
                if (!fragment.isAdded) {
                    L.i("REFRESH | Continuous tab $idx (${tab.shortName})",
                            "init MapIdx", idx,
                            "primary", mCurrentPrimaryItem?.feed?.newsTab?.shortName ?: "none")
                    mCurTransaction?.add(container.id, fragment)
                }
            } else {
                if (fragment.isAdded) {
                    L.i("REFRESH | remove $idx (${tab.shortName})",
                            "init MapIdx", idx,
                            "primary", mCurrentPrimaryItem?.feed?.newsTab?.shortName ?: "none")
                    mCurTransaction?.remove(fragment)
                }
            }

            L.i("[tab$idx] \"${tab.shortName}\" refreshed #$idx")
        }

        if (mCurrentPrimaryItem != null) {
            mCurrentPrimaryItem?.setMenuVisibility(false)
            mCurrentPrimaryItem?.userVisibleHint = false
        }
        // Clearing the primary means the next setPrimaryItem call treats its fragment as new and
        // turns its menu and visibility hint back on.
        mCurrentPrimaryItem = null

        finishUpdate(container)
    }

    /**
     * 可視範囲外への削除が行われますが該当項目はインデックスから破棄されません。
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        L.i("[tab$position] - ${mCurrentPrimaryItem?.feed?.newsTab?.shortName ?: "none"}")

        val item = (`object` as FeedFragment)
        val idx = newsTabs.indexOf(item.feed.newsTab)

        // A fragment that is not attached has nothing to remove, and its saved state is dropped,
        // so the next instantiateItem starts it fresh.
        if (!item.isAdded) {
            L.i("FragmentArrayPagerAdapter#destroyItem need not remove because is not added #$position, " +
                    "feed: ${item.feed.newsTab}, " +
                    "primary: ${mCurrentPrimaryItem?.feed?.newsTab?.shortName ?: "none"}, " +
                    "index: $idx")
            // 削除されるのでクリア
            savedStateMap[item.feed.newsTab] = null
            return
        }

        val isContinuousTab = isContinuousTabs(mCurrentPrimaryItem?.feed?.newsTab, item.feed.newsTab)
        // The pager asks for off-screen items to be destroyed, but the primary's neighbours stay
        // attached, so the swipe back to them needs no re-add.
        if (isContinuousTab) {
            // 連続するタブなのでオブジェクトを保持する
            L.i("destroyItem ${item.feed.newsTab.shortName} skip delete operation because of continuous tab. primary: ${mCurrentPrimaryItem?.feed?.newsTab?.shortName}")
            return
        }

        // Offscreen破棄確定なので SavedState を保存し再描画時に復元可能とする
        savedStateMap[item.feed.newsTab] = fragmentManager.saveFragmentInstanceState(item)

        L.i("delete ${item.feed.newsTab.shortName} (primary: ${mCurrentPrimaryItem?.feed?.newsTab?.shortName})")

        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction()
        }
        mCurTransaction?.remove(item)
    }

    fun ensurePosition(viewPager: ViewPager, position: Int) {
        val loopedPosition = loopPosition(position)
        // isLoop is true only when getCount multiplied the tab count.
        if (isLoop()) {
            // 方針：loop開始位置を調整して任意のタブから開始できるようにする
            val firstPosition = newsTabs.size * Math.floor((Configs.IntegerOf.VirtualTabLoopCount.value / 2).toDouble()).toInt()
            val centered = loopedPosition + firstPosition

            L.i("FragmentArrayPagerAdapter#setCurrentItem - transform $position -> $centered <- ($loopedPosition + ($firstPosition))")

            viewPager.currentItem = centered
        } else {
            L.i("FragmentArrayPagerAdapter#setCurrentItem - transform $position -> $position")

            viewPager.currentItem = position
        }
    }

    fun ensurePosition(viewPager: ViewPager, tab: NewsTab?) {
        val idx = newsTabs.indexOf(tab)
        // A tab that is not found falls back to position 0.
        ensurePosition(viewPager, if (idx == -1) 0 else idx)
    }

    fun ensurePosition(viewPager: ViewPager, tab: Tab) {
        // Matches by id, so the first NewsTab with that id is used.
        val newsTab = newsTabs.firstOrNull { it.id == tab.id }
        val idx = newsTabs.indexOf(newsTab)
        ensurePosition(viewPager, if (idx == -1) 0 else idx)
    }

    override fun finishUpdate(container: ViewGroup) {
        if (mCurTransaction != null) {
            mCurTransaction?.commit()
            mCurTransaction = null

            // 今回のトランザクション終了をFlush
            fragmentManager.executePendingTransactions()
        }
    }

    /**
     * ViewPagerから個数を要求されますがそれは実際のフィードページ数より大きい値です。
     */
    override fun getCount(): Int = when {
        // タブレットではループしない
        isTablet -> itemHashMap.size
        // The condition checks newsTabs, but the count uses itemHashMap. For example, 5 tabs with
        // a loop count of 10 give 50 virtual pages.
        newsTabs.size > 3 -> itemHashMap.size * Configs.IntegerOf.VirtualTabLoopCount.value
        // タブ個数が少ない場合は有限の要素数を返す
        else -> itemHashMap.size
    }

    fun getFragment(positionRaw: Int): FeedFragment? {
        val position = loopPosition(positionRaw)
        // Returns null when the tab at that position has no fragment in itemHashMap.
        return itemHashMap[newsTabs[position]]
    }

    /**
     * 常に POSITION_NONE を返します。
     */
    override fun getItemPosition(`object`: Any): Int {
        L.e("getItemPosition - ignore [DEPRECATED] ${(`object` as FeedFragment).feed.newsTab.shortName}")

        // Returning POSITION_NONE makes every notifyDataSetChanged, including the one in
        // tabRefresh, destroy and re-instantiate all current items.
        return PagerAdapter.POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {
        return newsTabs[loopPosition(position)].shortName
    }

    /**
     * 該当のindexが連続インデックスかを判定します。
     * 先頭では右辺のみ算出し、末尾では左辺のみ算出し、それ以外では「左辺、右辺」を算出します。
     */
    fun isContinuousTabIndex(currentIdx: Int, idx: Int): Boolean {
        // Without looping, the neighbours are currentIdx-1 clamped at 0 and currentIdx+1; for 3
        // tabs with current 0, only indices 0 and 1 match. With looping, both ends wrap: for 5
        // tabs with current 0, the set is {0, 4, 1}, and with current 4 it is {4, 3, 0}.
        val hasContinuedIdxRange = when {
            // loop不用
            isTablet || newsTabs.size in 0..(LOOP_START_TAB_COUNT - 1) -> idx == currentIdx ||
                    idx == (if (currentIdx == 0) 0 else currentIdx - 1) ||
                    idx == (if (currentIdx == newsTabs.size) currentIdx else currentIdx + 1)
            // loop必要
            else -> {
                var leftOf = currentIdx - 1
                if (leftOf < 0) {
                    leftOf = newsTabs.size - 1
                }
                val rightOf = (currentIdx + 1) % newsTabs.size

                idx == currentIdx || idx == leftOf || idx == rightOf
            }
        }
        return hasContinuedIdxRange
    }

    fun isContinuousTabs(currentTab: NewsTab?, targetTab: NewsTab): Boolean {
        // A null current tab means there is no primary, so no tab counts as a neighbour.
        if (currentTab == null) return false

        val idx = newsTabs.indexOf(currentTab)
        val nextIdx = newsTabs.indexOf(targetTab)
        return isContinuousTabIndex(idx, nextIdx)
    }

    /**
     * True only when getCount returned the multiplied value.
     */
    fun isLoop(): Boolean = itemHashMap.size != count

    /**
     * Identity comparison with the fragment's root view; it is false until the fragment has
     * created its view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view

    /**
     * 可視範囲の切り替わりが行われたとき、今の可視インデックスからタブの継続性を計算しタブの追加・削除を行います。
     *
     * 各項目に対し、追加（復元）・削除（非可視化）を行います。
     */
    fun positionUpdate(container: ViewGroup, pos: Int) {
        L.i("positionUpdate - [tab$pos]")

        // Same attach/detach pass as refreshUpdate, exposed for callers that react when the
        // visible page changes.
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction()
        }

        // 必要に応じて継続するタブかをセットアップする
        for ((tab, fragment) in itemHashMap) {
            val idx = newsTabs.indexOf(tab)

            val isContinuousTab = isContinuousTabs(mCurrentPrimaryItem?.feed?.newsTab, tab)
            if (isContinuousTab) {
                if (!fragment.isAdded) {
                    L.i("scroll Continuous tab $idx (${tab.shortName})",
                            "init MapIdx", idx,
                            "primary", mCurrentPrimaryItem?.feed?.newsTab?.shortName ?: "none")
                    mCurTransaction?.add(container.id, fragment)
                }
            } else {
                if (fragment.isAdded) {
                    L.i("scroll remove $idx (${tab.shortName})",
                            "init MapIdx", idx,
                            "primary", mCurrentPrimaryItem?.feed?.newsTab?.shortName ?: "none")
                    mCurTransaction?.remove(fragment)
                }
            }

            L.i("[tab$idx] \"${tab.shortName}\" refreshed #$idx")
        }

        // The primary is dropped here as well; setPrimaryItem re-establishes it on the next pager
        // pass.
        if (mCurrentPrimaryItem != null) {
            mCurrentPrimaryItem?.setMenuVisibility(false)
            mCurrentPrimaryItem?.userVisibleHint = false
        }
        mCurrentPrimaryItem = null

        finishUpdate(container)
    }

    /**
     * Only swaps the list. itemHashMap and savedStateMap are rebuilt against it only by
     * tabRefresh.
     */
    override fun refresh(newsTabs: List<NewsTab>) {
        // 更新
        this.newsTabs = newsTabs
    }

    fun refreshTabs(tab: NewsTab?) {
        val fragment = itemHashMap[tab]
        // Only attached fragments are refreshed; a null or unknown tab does nothing.
        if (fragment != null && fragment.isAdded) {
            fragment.forceRefresh()
        }
    }

    fun refreshTabs(id: Int) {
        // The first key with the given id wins.
        refreshTabs(itemHashMap.keys.firstOrNull { it.id == id })
    }

    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
        L.i("FragmentArrayPagerAdapter#restoreState")

        if (parcelable != null) {
            // Expects the Bundle written by saveState.
            val bundle = parcelable as Bundle
            bundle.classLoader = loader

            savedStateMap.clear()
            val fss = bundle.getParcelableArray("state")
            if (fss != null) {
                for (i in fss.indices) {
                    // Array entries are assigned to keys by position in itemHashMap's current
                    // order; an array longer than the key set makes elementAt throw.
                    savedStateMap[itemHashMap.keys.elementAt(i)] = fss[i] as? Fragment.SavedState
                }
            }

            val keys = bundle.keySet()

            for (key in keys) {
                // Matches only the "f$index" fragment entries; the "state" array key does not
                // start with "f". Restored fragments start with their menu hidden until
                // setPrimaryItem shows it.
                if (key.startsWith("f")) {
                    val f = fragmentManager.getFragment(bundle, key)
                    if (f != null) {
                        f.setMenuVisibility(false)
                    } else {
                        L.i("Bad fragment at key $key")
                    }
                }
            }
        }
    }

    override fun saveState(): Parcelable? {
        L.i("FragmentArrayPagerAdapter#saveState")

        val state = Bundle()
        // The values come out in itemHashMap order, because both maps are filled in the same tab
        // order.
        val fss: Array<Fragment.SavedState?> = savedStateMap.values.toTypedArray()
        state.putParcelableArray("state", fss)

        itemHashMap.values.forEachIndexed { index, feedFragment ->
            if (feedFragment.isAdded) {
                // Only attached fragments are stored, under their index in itemHashMap.
                val key = "f$index"
                fragmentManager.putFragment(state, key, feedFragment)
            }
        }

        return state
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val currentFragment = `object` as FeedFragment
        // Runs only when the primary changes: the old fragment loses its menu and visibility hint
        // before the new one gains them.
        if (currentFragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem?.setMenuVisibility(false)
                mCurrentPrimaryItem?.userVisibleHint = false
            }

            currentFragment.setMenuVisibility(true)
            currentFragment.userVisibleHint = true
            mCurrentPrimaryItem = currentFragment
        }
    }

    fun tabRefresh(container: ViewGroup) {
        L.i(" >>>>> Refresh tab fragments, position ${container.width}")

        val hashTransitions: MutableMap<NewsTab, FeedFragment?> = mutableMapOf()
        val hashSaves: MutableMap<NewsTab, Fragment.SavedState?> = mutableMapOf()
        // Fragments and saved state are carried over for tabs that are still present; only new
        // tabs get new fragments. Unlike initItems, new feeds here get no location or train
        // change.
        newsTabs.forEachIndexed { index, tab ->
            // 現在存在するFragmentはそのまま引き継ぐ
            if (itemHashMap.containsKey(tab)) {
                hashTransitions[tab] = itemHashMap[tab]!!
                hashSaves[tab] = savedStateMap[tab]
                return@forEachIndexed
            }

            when (tab.id) {
                Tab.Overall.id -> {
                    hashTransitions[tab] = IndexFeedFragment.newInstance(IndexFeed(newsTabs[index]))
                }
                Tab.Area.id    -> {
                    hashTransitions[tab] = IndexFeedFragment.newInstance(AreaFeed(newsTabs[index]))
                }
                else           -> {
                    when (tab.type) {
                        TabType.MEDIA    -> hashTransitions[tab] = IndexFeedFragment.newInstance(MediaFeed(newsTabs[index]))
                        TabType.CAMPAIGN -> hashTransitions[tab] = CampaignFeedFragment.newInstance(CampaignFeed(newsTabs[index]))
                        else             -> hashTransitions[tab] = IndexFeedFragment.newInstance(CategoryAreaFeed(newsTabs[index]))
                    }
                }
            }
            hashSaves[tab] = null
        }

        // Both maps are replaced rather than merged, so tabs that are gone are dropped and the
        // order follows the new newsTabs.
        savedStateMap.clear()
        this.savedStateMap.putAll(hashSaves)

        itemHashMap.clear()
        // Every value put into hashTransitions is a new or carried-over fragment, so none is null.
        itemHashMap.putAll(hashTransitions as MutableMap<NewsTab, FeedFragment>)

        // Attaches or detaches against the rebuilt map first. notifyDataSetChanged then makes the
        // pager re-instantiate everything through getItemPosition.
        refreshUpdate(container)

        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): FeedFragment {

        L.i("----> instantiateItem - transform position <- [item${position}] new instance [${mCurrentPrimaryItem?.feed?.newsTab?.shortName}]")

        val newItem = getItem(loopPosition(position))
        // A fragment kept attached as a neighbour, or added by an update pass, is returned as is,
        // so it is never added twice.
        if (newItem.isAdded) {
            L.d(">>>>>>> duplicated instance creation <<<<<<")
            return newItem
        }

        // 保存済みの状態があれば初期状態として復元する
        newItem.feed?.apply {
            // Initial saved state can only be set before the fragment is added, so it is applied
            // here before the add below.
            val savedState: Fragment.SavedState? = savedStateMap[newsTab]
            if (savedState != null) {

                newItem.setInitialSavedState(savedState)
                L.i("-----------${newsTab.shortName} restore original feed")
            } else {
                L.i("${newsTab.shortName} could not restore")
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction()
        }

        L.i("##########${newItem.feed.newsTab.shortName} instantiateItem")
        // The add joins the pending transaction; nothing is attached until finishUpdate commits.
        mCurTransaction?.add(container.id, newItem)

        return newItem
    }
}
