/*
 * Base for fetchers that read content from local storage. Subclasses implement both fetch methods
 * and report through FetchComplete's success or fail.
 */
package jp.welverix.logic.content.fetcher

import java.util.Date

import jp.welverix.model.tabs.Feed

import org.joda.time.Duration

/**
 * Result取得用Class
 *
 */
abstract class LocalContentFetcher<T> {

    /**
     * A null date measures up to the current clock, e.g. older at 10:00 and a null date at 10:07
     * gives 7 minutes.
     */
    protected fun getInterval(older: Date, date: Date?): Duration {
        val olderTime = older.time
        return if (date == null) {
            Duration(olderTime, System.currentTimeMillis())
        } else {
            val newerTime = date.time
            Duration(olderTime, newerTime)
        }
    }

    /**
     * ローカルからコンテンツを取得する
     */
    abstract fun fetchLocal(feed: Feed, complete: FetchComplete<in T>)

    /**
     * ローカルから未来の記事を取得する
     */
    abstract fun fetchLocalToFuture(feed: Feed, complete: FetchComplete<in T>)

    /**
     * 取得完了クラス<T>がサブクラスによって変化する
     */
    interface FetchComplete<T> {
        fun fail(exception: Exception)
        fun success(feeds: MutableList<out T>)
    }
}
