/*
 * Interface for an ad source that is fetched into, read from and reset.
 */
package jp.welverix.logic.ads

import jp.welverix.model.content.AdContent

interface MediationAdProvider {
    fun fetchAd()

    fun getAd(): AdContent?

    fun reset()
}
