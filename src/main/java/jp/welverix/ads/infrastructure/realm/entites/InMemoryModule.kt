/*
 * Declares a Realm library module that covers the ad collection, ad and frequency cap entities.
 */
package jp.welverix.ads.infrastructure.realm.entites

import io.realm.annotations.RealmModule

@RealmModule(classes = [AdCollectionEntity::class, AdEntity::class, FrequencyCapEntity::class], library = true)
internal class InMemoryModule
