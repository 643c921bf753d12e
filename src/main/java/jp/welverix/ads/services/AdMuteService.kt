/*
 * Mutes ads at the user's request and filters muted ads out of ad lists. sendMute skips history
 * ids already handled, saves a mute row keyed by the ad id plus its aditem option segment, logs
 * the mute with a numeric reason code, and queues log sending. filteredMuteAds rebuilds the same
 * key for each ad, drops any ad that matches a saved mute and logs it as excluded.
 */
package jp.welverix.ads.services

import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.MuteMeasure
import jp.welverix.ads.domain.MuteThisAdReason
import jp.welverix.ads.infrastructure.realm.entites.LogEntity
import jp.welverix.ads.infrastructure.realm.entites.MuteEntity
import jp.welverix.ads.modules.LogRealmConfig
import jp.welverix.ads.modules.MuteRealmConfig
import jp.welverix.ads.modules.RealmInterface
import jp.welverix.ads.modules.RealmWrapper

object AdMuteService {

    /**
     * Same dedupe rule as the frequency histories: repeated history ids are ignored, and past 100
     * entries only the newest 50 are kept.
     */
    internal var muteHistory: ArrayList<String> = arrayListOf()

    fun sendMute(ad: Ad, reason: MuteThisAdReason) {
        if (muteHistory.contains(ad.historyId)) return
        muteHistory.add(ad.historyId)

        updateMute(ad, reason)
        storeLog(ad, MuteMeasure.MUTE, reason)
        LogDispatcher.schedule(Job.LOG)

        if (muteHistory.count() > 100)
            muteHistory = muteHistory.takeLast(50) as ArrayList<String>
    }

    private fun updateMute(ad: Ad, reason: MuteThisAdReason) {
        val realm = RealmWrapper.realm(MuteRealmConfig())
        // the mute is keyed by the ad id and its "aditem" option parameter
        ad.originalData.option.split("&").first { it.startsWith("aditem") }.also { aditem ->
            realm.use {
                // Example: id 42 with option "x=1&aditem=7" gives the key "42:aditem=7". first
                // throws when no segment starts with aditem. expiresIn takes the ad's timestamp.
                val entity = MuteEntity().apply {
                    id = "${ad.originalData.id}:$aditem"
                    this.reason = reason.description
                    expiresIn = ad.timestamp
                }
                realm.beginTransaction()
                realm.insertOrUpdate(entity)
                realm.commitTransaction()
            }
        }
    }

    private fun storeLog(ad: Ad, measure: MuteMeasure, reason: MuteThisAdReason) {
        // The four known reason descriptions map to 0, 1, 2 and 100; any other description becomes
        // -1.
        val reasonNumber = when(reason.description) {
            "表現が不適切"   -> 0
            "興味がない"     -> 1
            "掲載頻度が高い" -> 2
            "その他"         -> 100
            else -> -1
        }

        val entity = LogEntity()
        entity.adId = ad.originalData.id
        entity.placementId = ad.placementId
        entity.event = measure.measureAsString
        // The code is appended to the option, so "aditem=7" becomes "aditem=7&reason=1".
        entity.option = ad.originalData.option + "&reason=${reasonNumber}"

        RealmWrapper.realm(LogRealmConfig()).use { realm ->
            realm.beginTransaction()
            realm.insert(entity)
            realm.commitTransaction()
        }
    }

    internal fun filteredMuteAds(ads: List<Ad>, realmInterface: RealmInterface): List<Ad> {
        val realm = RealmWrapper.realm(MuteRealmConfig())
        val muteRealm = realmInterface.ensureMutes(realm)

        // keeps only ads that have an "aditem" option and are not muted; muted ones are logged as excluded
        val evaluated = ads.filter { ad ->
            val aditem = ad.originalData.option.split("&").firstOrNull { it.startsWith("aditem") }
            if (aditem != null) {
                // This key must match the one built in updateMute, or saved mutes are never found.
                val mute = muteRealm.firstOrNull { it.id == "${ad.originalData.id}:$aditem" }
                if (mute != null) storeLog(ad, MuteMeasure.EXCLUDE, mute.reason)
                mute == null
            } else {
                false
            }
        }

        realm.close()
        return evaluated
    }
}
