/*
 * Declares the two calls that every bottom-navigation screen must answer.
 */
package jp.welverix.fragments.feeds

interface BottomNavigation {
    /**
     * 自分自身の一番上のリストを表示させる
     */
    fun moveDefaultPosition()

    /**
     * 情報更新タイミング
     */
    fun refreshIfNeed(interval: Int)
}
