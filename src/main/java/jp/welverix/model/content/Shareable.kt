/*
 * Declares share text and a share flag; NativeAppContent implements both.
 */
package jp.welverix.model.content

/**
 * Nativeタイプ別のシェアボタンの処理
 * - タイプ毎のシェア可能判定。
 * - タイプ毎のシェアする文言。
 */
interface Shareable {
    val text: String
    val isShareable: Boolean
}
