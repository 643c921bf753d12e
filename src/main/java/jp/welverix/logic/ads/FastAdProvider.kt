package jp.welverix.logic.ads

import jp.welverix.model.ads.FastAdContent

/**
 * fetch starts loading. nextAd returns null when no fetched ad is left.
 */
interface FastAdProvider {
    fun fetch()
    fun nextAd(): FastAdContent?
}
