/*
 * Defines the local-storage side of news tab handling: reading a bundled default tab list,
 * querying stored tabs, and reconciling tabs received from the server with those stored on the
 * device. Implementations supply the JSON text, lookups and persistence. The interface itself
 * parses the defaults and computes which stored records to delete and which tabs to write.
 * changedNewsTabs returns a pair that NewsTabLocalRepository passes straight to its store.
 */
package jp.welverix.logic.tab

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import jp.welverix.api.deserializer.NewsTabDeserializer
import jp.welverix.model.databases.RealmNewsTab
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.Const

interface LocalRepository: NewsTabRepository {
    val context: Context

    // #defaultJson から デフォルトのNewsTabモデルリストを取得。
    fun getLocalDefault(tabTypes: List<TabType>): List<NewsTab> {
        // Gson is configured with the same date format and List deserializer as NewsTabFetcher, so
        // the bundled JSON is read the same way as the server response.
        val mapper = GsonBuilder()
                .setDateFormat(Const.DATE_FORMAT_ISO_8601)
                .registerTypeAdapter(List::class.java, NewsTabDeserializer())
                .create()

        // JSONからマッピングする。
        val typeToken = object : TypeToken<List<NewsTab>>(){}.type
        // Only tabs whose type appears in tabTypes are kept, so an empty tabTypes yields an empty
        // list.
        return mapper.fromJson<List<NewsTab>>(defaultJson(), typeToken).filter {
            tabTypes.any { tabType -> tabType == it.type }
        }
    }

    fun findNewsTab(id: Int): NewsTab?

    fun findNewsTabs(condition: (NewsTab) -> Boolean): List<NewsTab>

    // サーバーから取得したNewsTabと端末に保存しているNewsTabを突合し、
    // 削除すべきNewsTabと追加・更新すべきNewsTabのリストを返す。
    fun changedNewsTabs(localRealmNewsTabs: List<RealmNewsTab>, newsTabs: List<NewsTab>): Pair<List<RealmNewsTab>, List<NewsTab>> {
        // 削除リスト
        val removeList = arrayListOf<RealmNewsTab>()
        // 更新リスト
        val updateList = arrayListOf<NewsTab>()
        // Example: stored ids 1 and 2 with remote ids 2 and 3 put record 1 in the remove list
        // here. Below, tab 3 is added unchanged and tab 2 is added only if isPropertyChange
        // reports a difference.
        localRealmNewsTabs.forEach { localNewsTab ->
            if (!newsTabs.any { localNewsTab.id == it.id }) {
                // リモートのタブが削除されていれば削除リストに追加。
                removeList.add(localNewsTab)
            }
        }

        newsTabs.forEach { remoteNewsTab ->
            // 現在追加されているかは各々のタブ毎の一意性をIDでチェック。
            val current = localRealmNewsTabs.firstOrNull {
                remoteNewsTab.id == it.id
            }
            when (current) {
                null -> updateList.add(remoteNewsTab)
                else -> {
                    // RealmObjectクラスとしてのプロパティ変更があった場合のみ。
                    if (!current.isPropertyChange(remoteNewsTab)) return@forEach
                    // The update starts from the stored tab, so fields not copied below keep their
                    // local values. Only the names, the three image URLs, the colour and the
                    // description are taken from the server.
                    val updatedNewsTab = current.convertNewsTab().apply {
                        fullName = remoteNewsTab.fullName
                        shortName = remoteNewsTab.shortName
                        icon.url = remoteNewsTab.icon.url
                        logo.url = remoteNewsTab.logo.url
                        bg.url = remoteNewsTab.bg.url
                        color.hex = remoteNewsTab.color.hex
                        description = remoteNewsTab.description
                    }
                    updateList.add(updatedNewsTab)
                }
            }
        }
        // first holds stored records to delete; second holds tabs to insert or overwrite.
        return Pair(removeList, updateList)
    }

    // newsTabs Realmに保存すべきNewsTabリスト。
    fun saveNewsTabs(tabTypes: List<TabType>, newsTabs: List<NewsTab>)

    fun updateNewsTabs(newsTabs: List<NewsTab>)

    fun defaultJson(): String
}
