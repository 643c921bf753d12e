package jp.welverix.model.tabs

abstract class MultiFeed(page: Int = 0, enabled: Boolean = true) : Feed(page, enabled) {

    /**
     * True once currentPage reaches maxPageSize. MediaFeed still builds a real query at page ==
     * maxPageSize.
     */
    fun isLimit(): Boolean = currentPage >= maxPageSize

    abstract val newsTab: NewsTab

    abstract val maxPageSize: Int
}
