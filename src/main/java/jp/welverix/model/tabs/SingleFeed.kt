package jp.welverix.model.tabs

/**
 * A feed bound to exactly one tab through tabId; a new one needs a refresh.
 */
sealed class SingleFeed(currentPage: Int = 0, needRefresh: Boolean = true) : Feed(currentPage, needRefresh) {
    abstract val tabId: TabId
}
