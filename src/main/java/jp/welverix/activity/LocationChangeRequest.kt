/*
 * Callback interface for parent fragments to refresh data once a location change is approved.
 */
package jp.welverix.activity

/**
 * LocationChangeRequest
 *
 * 位置情報変更承認後のデータ更新親Fragmentは、このインターフェースを実装します
 */
interface LocationChangeRequest {
    fun request()
}
