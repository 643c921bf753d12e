/*
 * Base class for Realm-backed lookups of mutes, frequency sets, ad collections and frequency
 * events. Subclasses must supply getFrequencySet, while the other three default to an empty list
 * or null. Each method takes a Realm from the caller, and the defaults neither open nor close it.
 */
package jp.welverix.ads.modules

import io.realm.Realm

import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.FrequencyMeasure
import jp.welverix.ads.domain.FrequencySet
import jp.welverix.ads.domain.Mute
import jp.welverix.ads.infrastructure.realm.entites.AdCollectionEntity
import jp.welverix.ads.infrastructure.realm.entites.FrequencyEventEntity

abstract class RealmInterface {
    open fun ensureMutes(realm: Realm): List<Mute> {
        return listOf()
    }

    abstract fun getFrequencySet(realm: Realm, ad: Ad): FrequencySet

    internal open fun getAdCollection(realm: Realm, placementId: String): AdCollectionEntity? {
        return null
    }

    internal open fun getFrequencyEvent(realm: Realm, ad: Ad, measure: FrequencyMeasure): FrequencyEventEntity? {
        return null
    }
}
