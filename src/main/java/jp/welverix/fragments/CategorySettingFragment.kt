/*
 * Shows every news tab type in a list that can be reordered by dragging, and hands the old and new
 * tab order to the push-subscription manager when the fragment pauses. onCreateView must run
 * first, because it sets recyclerView; onActivityCreated then calls initList, which loads the tabs
 * asynchronously. The load callback keeps the tabs as loaded and gives the adapter copies of them.
 * On pause, the adapter's current order is compared with that saved list.
 */
package jp.welverix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.adapter.CategoryAdapter
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.logic.topics.NewsTabPushSubscribeManager
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.ScreenUtils
import jp.welverix.views.CategorySettingTouchHelper

class CategorySettingFragment : BaseSettingFragment() {
    /**
     * Built on first use, which is the first pause, from the activity attached at that moment.
     */
    private val newsTabPushSubscribeManager: NewsTabPushSubscribeManager by lazy {
        NewsTabPushSubscribeManager(activity)
    }

    /**
     * Holds the tabs as loaded and is compared with the adapter's order on pause. It stays empty
     * until the load callback runs.
     */
    private var originalNewsTabs: List<NewsTab> = emptyList()
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only inside the initList callback, so reading it earlier throws.
     */
    private lateinit var adapter: CategoryAdapter

    private fun initList() {
        NewsTabManager(activity).get(TabType.all()) { newsTabs ->
            originalNewsTabs = newsTabs
            // The adapter gets copies of the tabs, so changes made through the list do not alter
            // originalNewsTabs.
            adapter = CategoryAdapter(this.activity, ArrayList(newsTabs.map { it.copy() }))
            val itemTouchHelper: ItemTouchHelper = CategorySettingTouchHelper(adapter, 0..1)
            recyclerView.layoutManager = LinearLayoutManager(this.activity)
            recyclerView.adapter = adapter
            recyclerView.setHasFixedSize(true)
            adapter.attachItemTouchHelper(itemTouchHelper)
            // The adapter is given the helper before the helper is attached to the list.
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    private fun saveOrderedNewsTabs() {
        val orderedItems = adapter.getOrderedItems()
        newsTabPushSubscribeManager.ensureSubscribes(originalNewsTabs, orderedItems)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // On extra-large tablets the activity title is left unchanged.
        if (!ScreenUtils.isXLargeTablet(this.activity)) {
            this.activity.title = getString(R.string.setting_category_title)
        }
        initList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater?.inflate(R.layout.fragment_setting_category, container, false)
        // This cast is not a safe cast, so the layout must contain list_category as a
        // RecyclerView.
        recyclerView = rootView?.findViewById<View>(R.id.list_category) as RecyclerView
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // 戻るボタンを押された場合
                activity.finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Runs before super.onPause, so the order is handed over each time the screen leaves the
        // foreground.
        saveOrderedNewsTabs()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Logs a screen view event, named by this class's simple name, on every start.
        AppLog.create(activity)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", this.javaClass.simpleName)
                .build()
    }

    override fun onStop() {
        super.onStop()
    }
}
