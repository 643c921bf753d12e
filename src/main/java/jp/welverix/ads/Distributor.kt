/*
 * Builds ad requests for one placement and turns a fetched or cached ad collection into an ad
 * queue. A caller starts with request, which gives an Initial distributor, and the extensions in
 * DistributorKt then move it to Inquiring and fetch. Both createDistributeResult and
 * scanInquireState run the same pipeline. Each stored entity becomes an Ad, the ads are split by
 * frequency caps, capped ones are marked unavailable in the in-memory Realm, muted ones are
 * dropped, and the rest are wrapped in an AdQueue. init must run first, because Realm and the
 * wrapper's directory are set there.
 */
package jp.welverix.ads

import android.content.Context
import io.realm.Realm
import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.AdQueue
import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender
import jp.welverix.ads.infrastructure.realm.entites.AdCollectionEntity
import jp.welverix.ads.modules.FrequencyRealmConfig
import jp.welverix.ads.modules.InMemoryRealmConfig
import jp.welverix.ads.modules.RealmInterface
import jp.welverix.ads.modules.RealmWrapper
import jp.welverix.ads.services.AdFrequencyService
import jp.welverix.ads.services.AdMuteService
import jp.welverix.ads.services.LogDispatcher

/**
 * 広告リクエストのクラス。
 *
 * 一般的に利用するAPIではないため、広告の取得には{@WelveRixAds}のインスタンスを利用してください。
 */
class Distributor<Status : DistributorStatus> internal constructor (
        val placementId: String,
        internal val realmInterface: RealmInterface
) {

    companion object {

        /**
         * 広告情報を取得するリクエストの作成。
         *
         * @param placementId 広告枠を判別するID
         * @param realmInterface WelverixAdsのRealm操作対象のインターフェイス。
         * @return 広告リクエスト用ビルダーの作成
         */
        fun request(placementId: String, realmInterface: RealmInterface = RealmWrapper): Distributor<DistributorStatus.Initial> =
                Distributor<DistributorStatus.Initial>(placementId, realmInterface).apply {
                    // Filling the lateinit status here means the returned instance never holds it
                    // unset.
                    status = DistributorStatus.Initial()
                }

        /**
         * 初期化処理。 各SDKで初回に実行しておく処理
         *
         * @param context Realm、保存先ディレクトリ、ログ送信などの初期化に使用するContext
         */
        fun init(context: Context) {
            // Realm.init has to come before any RealmWrapper.realm call, and the wrapper's
            // directory is then pointed at the app's files directory.
            Realm.init(context)
            RealmWrapper.apply {
                defaultDirectory = context.filesDir
            }
            LogDispatcher.init(context)
            BuildConfig.STETHO.init(context)
        }
    }

    /**
     * This is set by request or inquire right after construction, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var status: Status
    /**
     * These targeting values start null, are changed only by the Inquiring setters, and are sent
     * with the fetch.
     */
    internal var uuid: String? = null
    internal var age: Age? = null
    internal var gender: Gender? = null

    /**
     * Stores the fresh collection in the in-memory Realm before filtering, so a later
     * scanInquireState can find it. Returns Success when at least one ad survives, otherwise
     * Failure with NOT_FOUND_ADS.
     */
    internal fun createDistributeResult(adCollection: AdCollectionEntity): DistributeResult {
        RealmWrapper.realm(InMemoryRealmConfig()).apply {
            beginTransaction()
            copyToRealmOrUpdate(adCollection)
            commitTransaction()
            // For example, if there are four ads, one over its cap and one muted, the capped one
            // is written back as unavailable and a queue of two is returned.
            return adCollection.ads
                    .map { adCollectionEntity -> Ad(adCollectionEntity, adCollection.timeStamp, adCollection.placementId) }
                    .let { groupByAvailableAds(it) }
                    .let { (available, unavailable) -> Pair(available, unavailable.also { updateAvailable(unavailable) })
                    }.let { (available, _) ->
                        AdMuteService.filteredMuteAds(available, realmInterface)
                    }.takeIf { it.isNotEmpty() }?.let { ads ->
                        return DistributeResult.Success(AdQueue(ads))
                    } ?: return DistributeResult.Failure(DistributorError(ErrorType.NOT_FOUND_ADS))
        }
    }

    /**
     * Splits ads by whether their stored frequency events are still within their caps, with the
     * available ads first in the pair.
     */
    internal fun groupByAvailableAds(ads: List<Ad>): Pair<List<Ad>, List<Ad>> {
        // One frequency Realm is opened for the whole loop and closed after it.
        val frequencyRealm = RealmWrapper.realm(FrequencyRealmConfig())
        val grouped = ads
                .groupBy {
                    realmInterface.getFrequencySet(frequencyRealm, it)
                            .run {
                                AdFrequencyService.isAvailableFrequency(caps, events)
                            }
                }
        frequencyRealm.close()
        // A side with no ads has no map key, so it falls back to an empty list.
        return Pair(grouped[true] ?: listOf(), grouped[false] ?: listOf())
    }

    /**
     * Checks the cached collection without any network call. No collection gives Initial, a usable
     * ad gives Ready, and none gives Fill. Capped ads are also marked unavailable along the way.
     */
    internal fun scanInquireState(placementId: String): InquireState {
        RealmWrapper.realm(InMemoryRealmConfig()).apply {
            realmInterface.getAdCollection(this, placementId)?.let { adCollection ->
                if (adCollection.ads.size < 0) return InquireState.NotReady()
                adCollection.ads
                        .map { adCollectionEntity -> Ad(adCollectionEntity, adCollection.timeStamp, adCollection.placementId) }
                        .let { groupByAvailableAds(it) }
                        .let { (available, unavailable) -> Pair(available, unavailable.also { updateAvailable(unavailable) })
                        }.let { (available, _) ->
                            AdMuteService.filteredMuteAds(available, realmInterface)
                        }.takeIf { it.isNotEmpty() }?.let { ads ->
                            return InquireState.Ready(AdQueue(ads))
                        } ?: return InquireState.Fill()
            }
        }
        return InquireState.Initial()
    }

    /**
     * Sets isAvailable to false on each given ad and writes it back, all in one transaction; an
     * empty list commits an empty transaction.
     */
    internal fun updateAvailable(ads: List<Ad>) {
        RealmWrapper.realm(InMemoryRealmConfig()).apply {
            beginTransaction()
            ads.forEach { ad ->
                ad.originalData.isAvailable = false
                copyToRealmOrUpdate(ad.originalData)
            }
            commitTransaction()
        }
    }
}
