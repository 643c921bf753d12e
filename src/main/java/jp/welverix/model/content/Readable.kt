package jp.welverix.model.content

/**
 * 読了扱いにするか判定する。
 */
interface Readable {
    /**
     * 読了扱いして既読状態にするか。
     */
    val markAsRead: Boolean
}
