package jp.welverix.model.tabs

/**
 * A feed bound to exactly one tab through tabId; infinite scroll defaults on.
 */
abstract class SingleFeed(id: Int = 0, useInfinityScroll: Boolean = true) : Feed(id, useInfinityScroll) {
    abstract val tabId: TabId
}
