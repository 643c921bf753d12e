/*
 * Opens a Realm built with schema version 19, a RealmModule and a Migration, and uses it to delete
 * every stored tab and area. It also offers opt helpers that fall back to a default when a JSON
 * value is absent. Realm.init runs in the init block at construction, so it comes before any
 * method can open an instance.
 */
package jp.welverix.logic

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration
import jp.welverix.logic.content.fetcher.LocalContentFetcher
import jp.welverix.model.Migration
import jp.welverix.model.content.CommonContent
import jp.welverix.model.databases.RealmArea
import jp.welverix.model.databases.RealmTab
import jp.welverix.model.databases.modules.RealmModule
import jp.welverix.model.tabs.Feed
import org.json.JSONObject

class RealmManager (context: Context) {

    private fun getConfig(): RealmConfiguration {
        val realmConfig = RealmConfiguration.Builder()

        realmConfig.schemaVersion(19L)
        realmConfig.modules(RealmModule())
        realmConfig.migration(Migration())

        return realmConfig.build()
    }


    /**
     * Each read calls Realm.getInstance again, so callers copy it to a local and close that same
     * instance.
     */
    private val realm: Realm
        get() = Realm.getInstance(getConfig())

    fun clearAll() {
        val realm = realm
        // Both deletes sit in one write transaction that is committed once.
        realm.beginTransaction()
        realm.where(RealmTab::class.java).findAll().deleteAllFromRealm()
        realm.where(RealmArea::class.java).findAll().deleteAllFromRealm()
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Stored articles of the feed. RealmModule keeps no article class (only areas, tabs and
     * topics), so this Realm holds none and the list is empty.
     */
    fun getContents(feed: Feed, complete: LocalContentFetcher.FetchComplete<in CommonContent>) {
        complete.success(mutableListOf())
    }

    companion object {
        /**
         * Returns default for null, an empty string or JSONObject.NULL. Any other value is cast
         * unchecked, so a value of the wrong type is not caught here.
         */
        fun <T> opt(result: Any?, default: T): T {
            return if (result == null) {
                default
            } else if ("" == result) {
                default
            } else if (result === JSONObject.NULL) {
                default
            } else {
                @Suppress("UNCHECKED_CAST")
                result as T
            }
        }

        /**
         * Only null gives defaultValue; an empty string is returned as it is.
         */
        fun opt(result: String?, defaultValue: String): String {
            return if (result == null) {
                defaultValue
            } else if ("" == result) {
                result
            } else {
                result
            }
        }
    }
    init {
        Realm.init(context)
    }

}
