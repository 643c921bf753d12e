package jp.welverix.ads

import jp.welverix.Host
import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.WelveRixAdsMuteThisAdReason
import jp.welverix.ads.infrastructure.realm.entites.MuteEntity
import jp.welverix.ads.modules.MuteRealmConfig
import jp.welverix.ads.modules.RealmWrapper
import jp.welverix.ads.services.AdMuteService
import jp.welverix.ads.services.Job
import jp.welverix.ads.services.LogDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The frequency cap and mute rules of the ads the local server gives placement_direct. */
@RunWith(RobolectricTestRunner::class)
class DistributorTest {

    private fun Host.distribute(): DistributeResult {
        var result: DistributeResult? = null
        Distributor.request("placement_direct").inquire { DistributeCommand.EXECUTE }.distribute { result = it }
        waitUntil { result != null }
        return result!!
    }

    /** The distinct ads of a successful result's queue, in serving order. */
    private fun DistributeResult.ads(): List<Ad> =
        (this as DistributeResult.Success).adQueue.let { queue -> List(4) { queue.nextAd()!! } }.distinctBy { it.historyId }

    private val Ad.id get() = originalData.id

    private fun Host.placementRequests() = server.requests().count { it.contains("/placements/") }

    @Test
    fun impressionsCountOncePerShownAdAndTheCapStopsTheAd() {
        Host().use { host ->
            val shown = host.distribute().ads()
            assertEquals(listOf("ad-1001", "ad-1002"), shown.map { it.id })
            // the same shown ad reported again counts once
            repeat(3) { shown[0].sendImpression() }
            assertEquals(listOf("ad-1001", "ad-1002"), host.distribute().ads().map { it.id })
            // ad-1001 allows 3 impressions: the third shown ad reaches the cap, ad-1002 (5) stays
            repeat(2) { host.distribute().ads().first { it.id == "ad-1001" }.sendImpression() }
            assertEquals(listOf("ad-1002"), host.distribute().ads().map { it.id })
            // the stored ads are served again with no new request
            assertEquals(1, host.placementRequests())
        }
    }

    @Test
    fun mutedAdsAreLeftOutWithTheirReasonCodesLogged() {
        Host().use { host ->
            val shown = host.distribute().ads()
            AdMuteService.sendMute(shown[1], WelveRixAdsMuteThisAdReason("掲載頻度が高い"))
            AdMuteService.sendMute(shown[1], WelveRixAdsMuteThisAdReason("その他"))
            assertEquals(listOf("ad-1001"), host.distribute().ads().map { it.id })

            // with every ad muted the stored ads are fetched again, and none is left
            AdMuteService.sendMute(shown[0], WelveRixAdsMuteThisAdReason("表現が不適切"))
            val failure = host.distribute() as DistributeResult.Failure
            assertEquals(ErrorType.NOT_FOUND_ADS, (failure.error as DistributorError).errorType)
            assertEquals(2, host.placementRequests())

            LogDispatcher.immediately(Job.LOG)
            host.waitUntil { host.server.adLogs().size >= 7 }
            assertEquals(
                listOf(
                    "mute ad-1002 2", "exclude ad-1002 2", "mute ad-1001 0",
                    "exclude ad-1001 0", "exclude ad-1002 2", "exclude ad-1001 0", "exclude ad-1002 2"
                ),
                host.server.adLogs().map { "${it["ev"].asString} ${it["id"].asString} ${it["op"].asString.substringAfter("&reason=")}" }
            )
        }
    }

    /** Past the hundred kept mutes the oldest go; a fresh mute stays and still leaves its ad out. */
    @Test
    fun oldestMutesAreTrimmedAndTheNewestKept() {
        Host().use { host ->
            RealmWrapper.realm(MuteRealmConfig()).use { realm ->
                realm.beginTransaction()
                (1..100L).forEach { realm.insertOrUpdate(MuteEntity().apply { id = "old-$it"; reason = "その他"; expiresIn = it }) }
                realm.commitTransaction()
            }
            val shown = host.distribute().ads()
            AdMuteService.sendMute(shown[1], WelveRixAdsMuteThisAdReason("その他"))
            assertEquals(listOf("ad-1001"), host.distribute().ads().map { it.id })
            RealmWrapper.realm(MuteRealmConfig()).use { realm ->
                val left = realm.where(MuteEntity::class.java).findAll().map { it.id }
                assertEquals(100, left.size)
                assertFalse("old-1" in left)
            }
        }
    }
}
