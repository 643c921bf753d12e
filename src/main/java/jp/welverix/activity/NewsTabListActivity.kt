/*
 * Shows the campaign and media news tabs as a sectioned list in which each row can open its feed,
 * be followed, or have its push subscription toggled. NewsTabManager loads the tabs
 * asynchronously. The loaded list is kept as copies in defaultTopicList, while the displayed
 * objects are changed in place and collected in changedTopicList. When the user leaves by home or
 * back, or opens a feed, the snapshot and the changes go to ensureSubscribes, and a true result
 * makes this screen return RESULT_OK. Coming back from a feed with RESULT_OK clears the changes
 * and reloads the whole list.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.adapter.NewsTabListAdapter
import jp.welverix.cell.setting.FollowClickListener
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.logic.TabPositionManager
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.NewsTabPushSubscribeManager
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.views.InsetDividerDecoration

/**
 * メディア一覧画面
 */
class NewsTabListActivity : AppCompatActivity(), FollowClickListener {

    private lateinit var recyclerView: RecyclerView

    private val newsTabManager = NewsTabManager(this)
    private val newsTabPushSubscribeManager: NewsTabPushSubscribeManager by lazy {
        NewsTabPushSubscribeManager(this)
    }

    /**
     * Copies of the tabs as loaded, passed to ensureSubscribes as the state before any toggle and
     * replaced on every reload.
     */
    private var defaultTopicList: List<NewsTab> = emptyList()
    /**
     * Holds the displayed tab objects themselves, appended on every follow or subscribe toggle
     * since the last load, so a tab toggled twice appears twice.
     */
    private var changedTopicList = ArrayList<NewsTab>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list)
        initToolbar()
        initNewsTabList()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the feed screen logs another screen view.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", NewsTabListActivity::class.java.simpleName)
                .build()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * ActivityResultでそれぞれのハンドリングを行う.
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // ensureSubscribes already received the pending changes before the feed opened, so
                // they are dropped here and the list and snapshot are reloaded from
                // NewsTabManager.
                Const.OPEN_CONTENT_REQUEST_CODE -> {
                    changedTopicList.clear()
                    initNewsTabList()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResultIfNeeded()
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event returns false without reaching the default dispatch.
        if (event == null) return false

        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Only the DOWN action of back finishes. Back UP and every other key go to the default dispatch.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    setResultIfNeeded()
                    finish()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * タイトルの初期化
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.setting_media_feature)
        toolbar.navigationIcon = getDrawable(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
    }

    /**
     * 変更があった場合の対応
     */
    private fun setResultIfNeeded() {
        // The result is only ever set, never cleared, so a RESULT_OK set earlier by a title click
        // stays even if this call returns false.
        if (newsTabPushSubscribeManager.ensureSubscribes(defaultTopicList, changedTopicList)) {
            setResult(RESULT_OK)
        }
    }

    /**
     * ニュースタブ一覧を取得し、表示
     */
    private fun initNewsTabList() {
        // The callback stores element copies as the snapshot before handing the live list to the
        // adapter, so later toggles on the live objects leave the snapshot unchanged.
        newsTabManager.get(listOf(TabType.CAMPAIGN, TabType.MEDIA)) { newsTabList ->
            defaultTopicList = newsTabList.map { it.copy() }
            initAdapter(newsTabList)
        }
    }

    /**
     * adapterの初期化と設定
     * @param newsTabList 表示対象のニュースタブ一覧
     */
    private fun initAdapter(newsTabList: List<NewsTab>) {
        val items = addSectionIfNeededWithSorted(newsTabList)
        // With nothing to show, only the blank message is revealed and the RecyclerView gets no
        // adapter.
        if (items.isEmpty()) {
            findViewById<View>(R.id.list_blank_text)!!.visibility = View.VISIBLE
            return
        }
        recyclerView = findViewById<RecyclerView>(R.id.list_media)!!
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // initAdapter runs again after each reload and the RecyclerView keeps its decorations, so
        // the divider is added only once; without this check dividers would stack.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(InsetDividerDecoration(this))
        }
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        // position indexes into items, section headers included, because the adapter is built from
        // the same list.
        val adapter = NewsTabListAdapter(this, items, object : SettingClickListener<NewsTabListAdapter.ITEM_TYPE> {
            override fun <V> click(position: Int, itemType: NewsTabListAdapter.ITEM_TYPE, value: V) {
                // Header rows and any other non-media row end here, and a media row whose tab is
                // null also returns.
                val newsTab = when (itemType) {
                    NewsTabListAdapter.ITEM_TYPE.メディアセル -> {
                        items[position].newsTab
                    }
                    else -> {
                        return
                    }
                } ?: return

                value ?: return

                // value says which part of the cell was tapped; anything that is not a
                // MediaCellViewHolder.VIEW_TYPE is ignored.
                when (value as? NewsTabListAdapter.MediaCellViewHolder.VIEW_TYPE ?: return) {
                    NewsTabListAdapter.MediaCellViewHolder.VIEW_TYPE.TITLE -> {
                        AppLog.create(this@NewsTabListActivity)
                                .setCategory(AppLogEventUtils.Category.Media)
                                .setName("to_feed")
                                .setProperty("from", "icon")
                                .setProperty("tab", newsTab.id)
                                .build()
                        // Pending changes are handed over before leaving for the feed, because on
                        // return with RESULT_OK the change list is cleared.
                        if (newsTabPushSubscribeManager.ensureSubscribes(defaultTopicList, changedTopicList)) {
                            setResult(RESULT_OK)
                        }
                        // 選択中のタブをクリアしておく
                        TabPositionManager.clearSelectedTab()
                        val intent = NativeContentActivity.createIntent(applicationContext, newsTab)
                        startActivityForResult(intent, Const.OPEN_CONTENT_REQUEST_CODE)
                    }
                    NewsTabListAdapter.MediaCellViewHolder.VIEW_TYPE.FOLLOW -> {
                        // The toggle, the log and the row redraw all happen inside the callback,
                        // and the log records autoDisplay after it was flipped.
                        changeFollowStatus(this@NewsTabListActivity, newsTab) {
                            updateMediaFollow(newsTab)
                            AppLog.create(this@NewsTabListActivity)
                                    .setCategory(AppLogEventUtils.Category.Media)
                                    .setName("follow")
                                    .setProperty("placement", "setting")
                                    .setProperty("tab", newsTab.id)
                                    .setProperty("auto_display",newsTab.autoDisplay)
                                    .build()
                            // Redraws only this row, and with change animations turned off above,
                            // the row updates without a crossfade.
                            recyclerView.adapter?.notifyItemChanged(position)
                        }
                    }
                    NewsTabListAdapter.MediaCellViewHolder.VIEW_TYPE.SUBSCRIBE -> {
                        // Flips only the push subscription and records the tab; no redraw is
                        // requested for this toggle.
                        newsTab.isSubscribe = !newsTab.isSubscribe
                        changedTopicList.add(newsTab)
                    }
                }
            }
        })
        recyclerView.adapter = adapter
    }

    /**
     * @param topicList 表示対象のニュースタブ一覧
     */
    private fun addSectionIfNeededWithSorted(topicList: List<NewsTab>): List<NewsTabListAdapter.NewsTabSetting> {
        if (topicList.isEmpty()) {
            return emptyList()
        }

        // Each tab becomes a media cell row ordered by type() descending; the sort is stable, so
        // tabs of equal type keep their loaded order.
        val items = topicList.map {
            NewsTabListAdapter.NewsTabSetting(it, NewsTabListAdapter.ITEM_TYPE.メディアセル)
        }.sortedByDescending { it.type() }

        // Only MEDIA and CAMPAIGN rows are kept, and any other type is dropped.
        val filteredMediaList = items.filter { it.type() == TabType.MEDIA || it.type() == TabType.CAMPAIGN }

        // キャンペーンセクションの追加
        val filteredCampaignList = filteredMediaList.filter { it.type() == TabType.CAMPAIGN }.let {
            if (it.isNotEmpty()) {
                listOf(
                    NewsTabListAdapter.NewsTabSetting(null, NewsTabListAdapter.ITEM_TYPE.キャンペーンメディアセクション)
                ) + it
            } else {
                it
            }
        }

        // トンピックセクションの追加
        val filteredTopicList = filteredMediaList.filter { it.type() != TabType.CAMPAIGN }.let {
            if (it.isNotEmpty()) {
                listOf(
                    NewsTabListAdapter.NewsTabSetting(null, NewsTabListAdapter.ITEM_TYPE.特集メディアセクション)
                ) + it
            } else {
                it
            }
        }

        // Campaigns come first, then the other media, and each block gets a header only when it is
        // non-empty. Example: loaded M1, C1, M2 gives campaign header, C1, feature header, M1, M2.
        return filteredCampaignList + filteredTopicList
    }

    /**
     * メディアのフォロー状態を切り替える
     */
    fun updateMediaFollow(newsTab: NewsTab) {
        // isSubscribe takes the new autoDisplay value, so following also subscribes and
        // unfollowing also unsubscribes. Example: autoDisplay false with isSubscribe false becomes
        // autoDisplay true with isSubscribe true.
        newsTab.isSubscribe = !newsTab.autoDisplay
        newsTab.autoDisplay = !newsTab.autoDisplay
        changedTopicList.add(newsTab)
    }

    companion object {

        /**
         * メディア一覧画面ActivityのIntentを生成する
         * @param context コンテキスト
         * @return [NewsTabListActivity]のIntent
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, NewsTabListActivity::class.java)
        }
    }
}
