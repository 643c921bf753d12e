/*
 * Hands out available ads one at a time from a fixed list. It refills from the same list whenever
 * the queue empties, but only until sixty seconds after creation.
 */
package jp.welverix.ads.domain

import jp.welverix.ads.services.AdFrequencyService

class AdQueue(
    private val ads: List<Ad>,
    private val createdAtMillis: Long = System.currentTimeMillis()
) {
    private val lifeTimeMillis = 1000 * 60 // 60 seconds
    private val innerQueue = Queue<Ad>()

    init {
        this.enqueueAds()
    }

    private fun enqueueAds() {
        // A queue created with a createdAtMillis more than 60 s in the past starts empty and never
        // fills.
        if (this.isExpired()) {
            return
        }

        for (ad in ads.filter { it.isAvailable() }) {
            this.innerQueue.enqueue(ad)
        }
    }

    internal fun isExpired(): Boolean {
        return (System.currentTimeMillis() - this.createdAtMillis) > lifeTimeMillis
    }

    fun nextAd(): Ad? {
        val next = this.innerQueue.dequeue()
        // Click history is deleted on every call, whether or not an ad was dequeued.
        AdFrequencyService.deleteClickHistory()
        if (this.innerQueue.isEmpty()) {
            // With available ads A and B, successive calls yield A, B, A, B… until expiry stops
            // the refill.
            this.enqueueAds()
        }
        return next
    }
}
