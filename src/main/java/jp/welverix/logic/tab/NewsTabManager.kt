/*
 * Serves news tabs from local storage, falling back to locally built defaults, and refreshes that
 * storage from the remote source on request. Reads go through get or find; get and the
 * condition-based find return lists sorted by comparator. sync writes remote results for every
 * TabType into local storage, and update and updates write edited tabs back.
 */
package jp.welverix.logic.tab

import android.content.Context
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.L

class NewsTabManager(
    private val context: Context,
    private val local: LocalRepository = NewsTabLocalRepository(context),
    private val remote: RemoteRepository = NewsTabRemoteRepository()
) {

    /**
     * priorityが-1の場合は、-1のほうが後にくるようにします。
     * 二つとも-1の場合は0にします。
     */
    internal val comparator: Comparator<NewsTab> = Comparator { o1, o2 ->
        if (o1.priority == -1 && o2.priority == -1) return@Comparator 0
        // Priority -1 means unranked: such a tab sorts after every ranked one, and ranked tabs go
        // in ascending order, e.g. priorities 3, -1, 1 sort as 1, 3, -1.
        if (o1.priority == -1) return@Comparator 1
        if (o2.priority == -1) return@Comparator -1
        if (o1.priority == o2.priority) return@Comparator 0
        if (o1.priority < o2.priority) -1 else 1
    }

    // from local. if need to sync, call the method
    fun get(tabTypes: List<TabType>, listener: (List<NewsTab>) -> Unit) {
        L.d("NewsTabManager" + " get " + tabTypes)
        local.getNewsTabs(tabTypes) { tabs: List<NewsTab>, exception: Exception? ->
            if (tabs.isEmpty()) {
                // has nothing to make default value.
                L.d("tab has nothing, making default value.")
                // When storage holds no tabs for these types, the defaults are saved before being
                // returned, so the next get finds them stored.
                val defaults = local.getLocalDefault(tabTypes)
                local.saveNewsTabs(tabTypes, defaults)
                listener(defaults.sortedWith(comparator))
            } else {
                L.d("in realm has exist.")
                listener(tabs.sortedWith(comparator))
            }
        }
    }

    // fetch from remote and save to local
    fun sync(listener: ((List<NewsTab>) -> Unit)? = null) {
        remote.getNewsTabs(TabType.all()) { tabs: List<NewsTab>, exception: Exception? ->
            if (null != exception) {
                L.d("remote has exception: ${exception.localizedMessage}")
                // On a remote error nothing is saved, yet the listener still receives the list the
                // remote passed back.
                listener?.invoke(tabs)
            } else {
                L.d("local save the websites.")
                local.saveNewsTabs(TabType.all(), tabs)
                listener?.invoke(tabs)
            }
        }
    }

    // save tab
    fun update(newsTab: NewsTab) {
        local.updateNewsTabs(listOf(newsTab))
    }

    fun updates(newsTabs: List<NewsTab>) {
        local.updateNewsTabs(newsTabs)
    }

    // filtered from local
    fun find(condition: (NewsTab) -> Boolean): List<NewsTab> {
        return local.findNewsTabs(condition).sortedWith(comparator)
    }

    fun find(id: Int): NewsTab? {
        return local.findNewsTab(id)
    }
}
