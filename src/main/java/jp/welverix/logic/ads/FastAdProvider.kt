package jp.welverix.logic.ads

import jp.welverix.model.ads.FastAdContent

/**
 * fetch starts loading. nextAd returns a non-null FastAdContent.
 */
interface FastAdProvider {
    fun fetch()
    fun nextAd(): FastAdContent
}
