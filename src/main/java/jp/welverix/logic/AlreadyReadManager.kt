/*
 * Stores the IDs of read articles, each with a timestamp, in a separate Realm file, and reads or
 * prunes them. Each access of realm builds a fresh configuration and opens a new instance. Every
 * method wraps its work in use, so that instance is closed when the method returns.
 */
package jp.welverix.logic

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Date

import jp.welverix.model.content.WebAppContent
import jp.welverix.model.databases.RealmAlreadyRead
import jp.welverix.model.databases.modules.AlreadyReadRealmModule
import jp.welverix.util.Configs
import jp.welverix.util.Const

import org.joda.time.DateTime

class AlreadyReadManager(val context: Context) {
    private val config : RealmConfiguration
        get() {
            return RealmConfiguration.Builder()
                    .name("already_read.realm")
                    .modules(AlreadyReadRealmModule())
                    .build()
        }

    private val realm : Realm
        get(){
            return Realm.getInstance(config)
        }

    fun insertOrUpdate(webAppContent: WebAppContent){
        // Stores the content's own date rather than the current time.
        insertOrUpdate(webAppContent.uid, webAppContent.date)
    }

    /**
     * 既読IDをデータベースに保存する、既に同じIDがデータベースに保存されている場合、日時が上書きされる
     * @param id 既読にする記事のID
     * @param date 既読記事の日時を指定
     */
    fun insertOrUpdate(id: String, date: Date = Date()) {
        realm.use {
            val realmAlreadyRead = RealmAlreadyRead()
            realmAlreadyRead.id = id
            realmAlreadyRead.date = date
            it.beginTransaction()
            // copyToRealmOrUpdate replaces any stored row with the same primary key, so marking an
            // ID again only updates its date.
            it.copyToRealmOrUpdate(realmAlreadyRead)
            it.commitTransaction()
        }
    }

    /**
     * データベースに保存されている既読IDをすべて取得
     * @return データベースに保存されている既読IDのリスト
     */
    fun fetchMarkAsReadIds() : List<String> {
        realm.use {
            val value = it.where(RealmAlreadyRead::class.java).findAll()
            // The IDs are copied into a plain list inside use because the query results cannot be
            // read once the instance is closed.
            return value.map { it.id }
        }
    }

    /**
     * 既読の期限が過ぎた既読IDをすべて消す
     * @param date 既読のIDを消す基準日(basisDate)を定義する
     * @param timeHour AlreadyReadManager::insertOrUpdateのdateを基準とし、「何時間以上経っている既読IDを削除するのか」を設定する
     */
    fun deleteOldIds(date: Date = Date(), timeHour: Int = Configs.IntegerOf.DeleteAlreadyReadThresholdHour.value) {
        realm.use {
            val dateField = Const.Query.DATE
            // The cutoff is date minus timeHour. For example, date 12:00 and timeHour 24 give
            // 12:00 the previous day, and only entries strictly older than that cutoff are
            // deleted.
            val basisDate = DateTime(date).minusHours(timeHour).toDate()

            val oldReads = it.where(RealmAlreadyRead::class.java)
                    .lessThan(dateField, basisDate)
                    .findAll()

            it.beginTransaction()
            oldReads.deleteAllFromRealm()
            it.commitTransaction()
        }
    }
}
