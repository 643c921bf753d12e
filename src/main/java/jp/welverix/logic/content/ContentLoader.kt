/*
 * Contract for loading, refreshing and searching a feed's content.
 */
package jp.welverix.logic.content

import jp.welverix.model.tabs.Feed

interface ContentLoader {
    fun load(feed: Feed, force: Boolean = false)
    fun refresh()
    fun search()
}
