/*
 * Common contract for turning one feed page's content list into the list shown.
 */
package jp.welverix.logic.content.merger

import jp.welverix.model.content.Content
import jp.welverix.model.tabs.Feed

/**
 * フィードに応じてコンテンツデータをマージするmerger
 */
interface ContentMerger<T: Content> {

    fun merge(feed: Feed, contents: List<T>) : List<T>
}
