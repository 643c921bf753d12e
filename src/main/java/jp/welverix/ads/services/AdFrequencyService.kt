/*
 * Records impression and click events for ads, counts them against frequency caps, and marks each
 * ad as available or not. sendImpression and sendClick follow one path: skip ads already in the
 * matching history list, bump the stored event count, recompute availability from caps and counts,
 * write a log row, then hand log sending to LogDispatcher. Counts live in the frequency realm,
 * availability in the in-memory realm and log rows in the log realm, and each call opens and
 * closes its own realm. isAvailableFrequency holds the cap rule, and deleteExpiredFrequencyEvent
 * prunes old counts.
 */
package jp.welverix.ads.services

import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.FrequencyCaps
import jp.welverix.ads.domain.FrequencyEvents
import jp.welverix.ads.domain.FrequencyMeasure
import jp.welverix.ads.infrastructure.realm.entites.FrequencyEventEntity
import jp.welverix.ads.infrastructure.realm.entites.LogEntity
import jp.welverix.ads.modules.FrequencyRealmConfig
import jp.welverix.ads.modules.InMemoryRealmConfig
import jp.welverix.ads.modules.LogRealmConfig
import jp.welverix.ads.modules.RealmWrapper

object AdFrequencyService {

    /**
     * History ids already recorded as impressions, so a repeated call for the same history id is
     * ignored; trimmed to its newest 50 once it passes 100.
     */
    internal var impressionHistory: ArrayList<String> = arrayListOf()
    internal var clickHistory: ArrayList<String> = arrayListOf()

    fun sendImpression(ad: Ad) {
        if (impressionHistory.contains(ad.historyId)) return
        impressionHistory.add(ad.historyId)

        val measure = FrequencyMeasure.IMPRESSION
        // The count is stored before updateFrequency runs, so the availability check already sees
        // this event.
        storeMeasureEvent(ad, measure)
        updateFrequency(ad)
        storeLog(ad, measure)

        // Impression logs are queued with a delay rather than sent at once.
        LogDispatcher.schedule(Job.LOG)

        // At 101 entries the oldest 51 are dropped, keeping the newest 50.
        if (impressionHistory.count() > 100)
            impressionHistory = impressionHistory.takeLast(50) as ArrayList<String>
    }

    fun sendClick(ad: Ad) {
        if (clickHistory.contains(ad.historyId)) return

        clickHistory.add(ad.historyId)

        val measure = FrequencyMeasure.CLICK
        storeMeasureEvent(ad, measure)
        updateFrequency(ad)
        storeLog(ad, measure)

        // Click logs skip the queue and are sent straight away through LogSender.
        LogDispatcher.immediately(Job.LOG)

        if (clickHistory.count() > 100)
            clickHistory = clickHistory.takeLast(50) as ArrayList<String>
    }

    private fun storeLog(ad: Ad, measure: FrequencyMeasure) {
        val entity = LogEntity()
        entity.adId = ad.originalData.id
        entity.placementId = ad.placementId
        entity.event = measure.measureAsString
        entity.option = ad.originalData.option

        RealmWrapper.realm(LogRealmConfig()).use { realm ->
            realm.beginTransaction()
            realm.insert(entity)
            realm.commitTransaction()
        }
    }

    private fun storeMeasureEvent(ad: Ad, measure: FrequencyMeasure) {

        val realm = RealmWrapper.realm(FrequencyRealmConfig())

        // Only an existing event row is incremented; when there is none, no count is added and the
        // realm is just closed.
        val entity = RealmWrapper.getFrequencyEvent(realm, ad, measure)
        if (entity != null) {
            realm.use {
                realm.beginTransaction()
                entity.count += 1
                realm.insertOrUpdate(entity)
                realm.commitTransaction()
            }
        } else {
            realm.close()
        }
    }

    private fun updateFrequency(ad: Ad) {
        val realm = RealmWrapper.realm(FrequencyRealmConfig())
        val sets = RealmWrapper.getFrequencySet(realm, ad)
        val available = isAvailableFrequency(sets.caps, sets.events)
        // Availability is already computed, so the frequency realm is closed before the in-memory
        // realm is opened.
        realm.close()

        val realmInMemory = RealmWrapper.realm(InMemoryRealmConfig())
        realmInMemory.beginTransaction()
        ad.originalData.isAvailable = available
        realmInMemory.insertOrUpdate(ad.originalData)
        realmInMemory.commitTransaction()
    }

    /**
     * Example: impression cap 3, no click cap and 2 impressions gives 2 < 3, so true; at 3
     * impressions it turns false. A cap of 0 makes the ad unavailable from the start.
     */
    fun isAvailableFrequency(caps: FrequencyCaps, events: FrequencyEvents): Boolean {
        val impressionCount = events.impression?.count ?: 0
        val clickCount = events.click?.count ?: 0
        // -1 means that no cap is set for the measure
        val impressionCap = caps.impressionCap?.value ?: -1
        val clickCap = caps.clickCap?.value ?: -1

        if (impressionCap == -1 && clickCap == -1) {
            return true
        } else if (impressionCap == -1) {
            return clickCount < clickCap
        } else if (clickCap == -1) {
            return impressionCount < impressionCap
        } else {
            return impressionCount < impressionCap && clickCount < clickCap
        }
    }

    /**
     * Returns the expiresIn of the first cap whose measure string matches, or 0 when the ad has no
     * such cap.
     */
    internal fun adExpiresIn(ad: Ad, measure: FrequencyMeasure): Long {
        return ad.originalData.frequencyCaps.firstOrNull {
            it.measureAsString == measure.measureAsString
        }?.expiresIn ?: 0
    }

    /**
     * Deletes every frequency event whose expiresIn is below the given value; returns false when
     * none match, otherwise the result of the delete.
     */
    fun deleteExpiredFrequencyEvent(expiresIn: Long): Boolean {
        val realm = RealmWrapper.realm(FrequencyRealmConfig())
        var result: Boolean = false

        realm.where(FrequencyEventEntity::class.java)
            .lessThan("expiresIn", expiresIn)
            .findAll()
            .also { query ->
                if (query.isNotEmpty()) {
                    realm.beginTransaction()
                    result = query.deleteAllFromRealm()
                    realm.commitTransaction()
                }
            }

        realm.close()
        return result
    }

    fun deleteClickHistory() {
        clickHistory.clear()
    }
}
