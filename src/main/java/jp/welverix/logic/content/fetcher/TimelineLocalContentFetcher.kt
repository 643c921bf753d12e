/*
 * Reads stored content for a feed through RealmManager and decides whether a stored list is
 * usable. isEnabledLocalContents accepts a list only when three checks pass: it has at least 20
 * items, its first item is at most 5 minutes older than the given date (or now), and its first and
 * last items are at most 30 minutes apart.
 */
package jp.welverix.logic.content.fetcher

import android.content.Context

import java.util.Date

import jp.welverix.logic.RealmManager
import jp.welverix.model.content.CommonContent
import jp.welverix.model.tabs.Feed
import jp.welverix.util.L

/**
 * 直近取得から将来の分をDBから取得
 *
 */
class TimelineLocalContentFetcher(private val context: Context) : LocalContentFetcher<CommonContent>() {
    companion object {
        /**
         * Both thresholds are in minutes and are compared against Duration.standardMinutes, which
         * drops partial minutes, so 5 minutes 59 seconds still passes.
         */
        private val ARTICLE_CONTINUITY_INTERVAL_THRESHOLD = 5
        private val DATABASE_INTERVAL_THRESHOLD = 30
        private val FETCH_LIMIT = 20
    }

    override fun fetchLocal(feed: Feed, complete: FetchComplete<in CommonContent>) {
        // realm
        RealmManager(context).getContents(feed, complete)
    }

    override fun fetchLocalToFuture(feed: Feed, complete: FetchComplete<in CommonContent>) {
        throw NotImplementedError("An operation is not implemented: " + "DBの記事を使うまでは未実装")
    }

    /**
     * ローカルの記事が利用できるかを判定する
     *
     * @param contents ローカルの記事
     * @return true 利用できる
     */
    fun isEnabledLocalContents(date: Date?, contents: List<CommonContent>): Boolean {
        L.d("---------------")
        L.d("TimelineLocalContentFetcher contents count: " + contents.size)

        // すくない時
        if (contents.size < FETCH_LIMIT) {
            L.d("TimelineLocalContentFetcher article count is short: " + contents.size)
            return false
        }

        // 連続性チェック
        val latestContent = contents[0]
        // contents[0] is treated as the newest item. For example, a newest item at 9:52 with date
        // 10:00 gives 8 minutes, so the list is rejected.
        val articleInterval = getInterval(latestContent.date, date).standardMinutes
        L.d("---------------")
        L.d("TimelineLocalContentFetcher articleInterval : " + articleInterval)
        if (articleInterval > ARTICLE_CONTINUITY_INTERVAL_THRESHOLD) {
            L.d("TimelineLocalContentFetcher too many span visible article: " + articleInterval)
            // articleの間隔が閾値より開きすぎていたら、DB判定しない
            return false
        }
        val oldContent = contents[contents.size - 1]
        // This is the span from the last item to the first. For example, 9:20 to 9:52 is 32
        // minutes, which is over 30, so the list is rejected.
        val databaseInterval = getInterval(oldContent.date, latestContent.date).standardMinutes
        L.d("---------------")
        L.d("TimelineLocalContentFetcher databaseInterval new: " + latestContent.title)
        L.d("TimelineLocalContentFetcher databaseInterval old: " + oldContent.title)
        L.d("TimelineLocalContentFetcher databaseInterval : " + databaseInterval)
        if (databaseInterval > DATABASE_INTERVAL_THRESHOLD) {
            L.d("TimelineLocalContentFetcher database is not continuity: " + databaseInterval)
            return false
        }
        return true
    }
}
