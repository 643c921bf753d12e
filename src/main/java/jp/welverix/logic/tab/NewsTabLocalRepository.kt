/*
 * Stores news tabs in a dedicated Realm file and implements the repository operations on top of
 * it. Each access to the realm property opens a Realm instance, and the surrounding use block
 * closes it, so every method opens and releases its own instance. Saving reads the stored tabs of
 * the requested types, lets changedNewsTabs split them against the new list, and applies the
 * deletions and upserts in one transaction. Reads convert Realm records into NewsTab objects
 * before returning them.
 */
package jp.welverix.logic.tab

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

import jp.welverix.model.databases.RealmNewsTab
import jp.welverix.model.databases.modules.NewsTabModule
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.FileUtils
import jp.welverix.util.L

class NewsTabLocalRepository(override val context: Context) : LocalRepository {

    /**
     * This is a getter, so a new configuration is built on each access. The file name, module,
     * migration and schema version 1 together define the stored schema.
     */
    private val config: RealmConfiguration
        get() = RealmConfiguration.Builder()
                .name("news_tab.realm")
                .modules(NewsTabModule())
                .migration(NewsTabModuleMigration())
                .schemaVersion(1L)
                .build()

    /**
     * Each read opens a new reference-counted instance that must be closed, and every caller here
     * wraps it in use.
     */
    private val realm: Realm
        get() = Realm.getInstance(config)

    // The returned objects stay valid only while the caller holds its own instance open.
    private fun getLocalNewsTabs(tabTypes: List<TabType>): List<RealmNewsTab> =
        realm.use { r ->
            r.where(RealmNewsTab::class.java).findAll().filter { realmNewsTab ->
                tabTypes.any { it.type == realmNewsTab.type }
            }
        }

    private fun updateRealm(removeList: List<RealmNewsTab>, updateList: List<NewsTab>) {
        realm.use {
            // Deletions and upserts share one transaction, which is committed only after both
            // steps have run.
            it.beginTransaction()
            removeList.forEach { realmNewsTab -> realmNewsTab.deleteFromRealm() }
            // copyToRealmOrUpdate matches by primary key, so a tab with an existing id overwrites
            // the stored record and a new id is inserted.
            it.copyToRealmOrUpdate(updateList.map { newsTab -> RealmNewsTab.create(newsTab) })
            it.commitTransaction()
        }
    }

    override fun defaultJson(): String = FileUtils.loadAssetsFile(context, "default_news_tab.json")

    override fun findNewsTabs(condition: (NewsTab) -> Boolean): List<NewsTab> {
        val list = arrayListOf<NewsTab>()
        realm.use { realm ->
            list.addAll(
                    realm.where(RealmNewsTab::class.java).findAll()
                            .map { it.convertNewsTab() }.filter { condition(it) }
            )
        }
        return list
    }

    override fun findNewsTab(id: Int): NewsTab? =
            realm.use { r ->
                val result = r.where(RealmNewsTab::class.java).equalTo("id", id).findAll()
                // Returns null when no stored tab has this id.
                result.firstOrNull()?.convertNewsTab()
            }

    override fun saveNewsTabs(tabTypes: List<TabType>, newsTabs: List<NewsTab>) {
        // This outer instance stays open while getLocalNewsTabs and updateRealm open and close
        // their own, which keeps the Realm reference count above zero throughout the
        // reconciliation.
        realm.use { _ ->
            val result = getLocalNewsTabs(tabTypes).let { changedNewsTabs(it, newsTabs) }
            updateRealm(result.first, result.second)
        }
    }

    override fun updateNewsTabs(newsTabs: List<NewsTab>) {
        // Nothing is deleted here: each given tab is inserted or overwrites the stored tab with
        // the same id.
        updateRealm(emptyList(), newsTabs)
    }

    override fun getNewsTabs(tabTypes: List<TabType>, callback: (newsTabs: List<NewsTab>, e: Exception?) -> Unit) {
        realm.use { _ ->
            getLocalNewsTabs(tabTypes).let {
                L.d("getNewTabs Local => ${it.size}")
                // No error is ever reported. An empty store, or no stored tab of the requested
                // types, gives an empty list with a null error.
                if (it.isEmpty()) callback(emptyList(), null)
                else callback(it.map { it.convertNewsTab() }, null)
            }
        }
    }
}
