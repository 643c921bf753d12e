/*
 * Serves fast ads for one placement from a queue obtained through Distributor. fetch starts at
 * most one request at a time: it does nothing while a queue is held or while the status is Busy.
 * The distribute callback stores the queue only on success and resets the status to Free for every
 * outcome. nextAd drains the queue one ad at a time. Once nextAd gets no ad it drops the queue,
 * which lets the next fetch request a new one.
 */
package jp.welverix.logic.ads

import jp.welverix.ads.DistributeCommand
import jp.welverix.ads.DistributeResult
import jp.welverix.ads.Distributor
import jp.welverix.ads.InquireState
import jp.welverix.ads.distribute
import jp.welverix.ads.inquire
import jp.welverix.ads.setAge
import jp.welverix.ads.setGender
import jp.welverix.ads.setUUID
import jp.welverix.ads.domain.AdQueue
import jp.welverix.model.ads.Attribute
import jp.welverix.model.ads.FastAdContent
import jp.welverix.util.L

class XwireFastAdProvider(private val placementId: String, private val attribute: Attribute) :
        FastAdProvider {
    private val TIMEOUT_MILLIS = 3000L

    private var fastAdQueue: AdQueue? = null
    internal var fastAdFetchStatus = Status.Free

    enum class Status {
        Busy,
        Free
    }

    override fun fetch() {
        fetchFastAds()
    }

    fun fetchFastAds() {
        if (fastAdQueue != null) {
            return
        }

        if (fastAdFetchStatus == Status.Busy) {
            return
        }

        // Marked Busy before the request starts, so repeated calls while waiting for the callback
        // return immediately.
        fastAdFetchStatus = Status.Busy
        val inquiringDistributor =
                Distributor.request(placementId)
                        .inquire { it is InquireState.Fill; DistributeCommand.EXECUTE }
        inquiringDistributor.setUUID(attribute.uuid)
        inquiringDistributor.setGender(attribute.gender)
        inquiringDistributor.setAge(attribute.age)
        // Waits up to TIMEOUT_MILLIS (3000 ms) for a result. User attributes are set on the
        // distributor before this call so they go with the request.
        inquiringDistributor
                .distribute(TIMEOUT_MILLIS) { result: DistributeResult ->
                    when (result) {
                        is DistributeResult.Success -> {
                            L.d("XwireFastAdProvider fillad distribute Success: $result")
                            fastAdQueue = result.adQueue
                        }
                        is DistributeResult.Cancel -> {
                            L.d("XwireFastAdProvider fillad distribute Cancel: $result")
                        }
                        is DistributeResult.Failure -> {
                            L.d("XwireFastAdProvider fillad distribute Failure: $result")
                        }
                    }
                    // Reset after success, cancel and failure alike, so a failed or cancelled
                    // request does not block later retries.
                    fastAdFetchStatus = Status.Free
                }
    }

    override fun nextAd(): FastAdContent? {
        // Both a missing queue and an exhausted one give null here.
        val ad = fastAdQueue?.nextAd()
        if (ad == null) {
            fastAdQueue = null
            return null
        }
        return FastAdContent(ad, placementId)
    }
}
