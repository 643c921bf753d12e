/*
 * Base for paged feeds tied to a NewsTab, where isLimit turns true once currentPage reaches
 * maxPageSize.
 */
package jp.welverix.model.tabs

abstract class MultiFeed(currentPage: Int = 0, needRefresh: Boolean = true) : Feed(currentPage, needRefresh) {

    fun isLimit(): Boolean = currentPage >= maxPageSize

    abstract val newsTab: NewsTab

    abstract val maxPageSize: Int
}
