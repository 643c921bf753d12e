package jp.welverix.views

/**
 * タブ表示を監視する専用のインターフェース。
 *
 */
interface TabInfo {

    /**
     * Implementers must let this be set as well as read, because it is declared var.
     */
    var tabSize: Int

    /**
     * タブ表示をリフレッシュさせる
     *
     * @param tabPosition
     */
    fun refresh(tabPosition: Int)
}
