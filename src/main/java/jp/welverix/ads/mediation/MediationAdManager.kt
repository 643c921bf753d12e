/*
 * Serves ads for each placement id. It reuses a cached AdQueue while it still yields ads, and
 * otherwise fetches a new queue through Distributor with the caller's attributes. The chosen ad
 * reaches the EventForwarder either at once from the cache or later in the distribute callback. It
 * is null on cancel or failure.
 */
package jp.welverix.ads.mediation

import android.content.Context
import jp.welverix.ads.DistributeCommand
import jp.welverix.ads.DistributeResult
import jp.welverix.ads.Distributor
import jp.welverix.ads.distribute
import jp.welverix.ads.inquire
import jp.welverix.ads.setAge
import jp.welverix.ads.setGender
import jp.welverix.ads.setUUID
import jp.welverix.ads.domain.AdQueue

object MediationAdManager {

    /**
     * A plain HashMap, keyed by placement id and shared by all callers of this object.
     */
    internal val adQueueMap = HashMap<String, AdQueue>()

    fun requestAd(context: Context, placementId: String, eventForwarder: EventForwarder, timeout: Long, attribute: MediationAttribute?) {
        // An empty queue is removed, and this same call then falls through to a fresh
        // distribution.
        if (adQueueMap.containsKey(placementId)) {
            val ad = adQueueMap[placementId]?.nextAd()
            if (ad != null) {
                eventForwarder.forward(context, ad)
                return
            } else {
                adQueueMap.remove(placementId)
            }
        }

        val distributor = Distributor.request(placementId)
                .inquire { DistributeCommand.EXECUTE }
        distributor.setUUID(attribute?.uuid)
        distributor.setAge(attribute?.age)
        distributor.setGender(attribute?.gender)
        distributor.distribute(timeout) { result ->
            when (result) {
                is DistributeResult.Success -> {
                    // The new queue replaces any cached one before its first ad is taken, so later
                    // requests draw from it. If it yields nothing, null is forwarded.
                    val queue = result.adQueue.also {
                        adQueueMap[placementId] = it
                    }
                    val ad = queue.nextAd()
                    eventForwarder.forward(context, ad)
                }
                is DistributeResult.Cancel, is DistributeResult.Failure -> {
                    eventForwarder.forward(context, null)
                }
            }
        }
    }
}
