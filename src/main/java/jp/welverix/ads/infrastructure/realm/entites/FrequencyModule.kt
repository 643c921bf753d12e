/*
 * Declares a Realm library module whose schema holds only FrequencyEventEntity.
 */
package jp.welverix.ads.infrastructure.realm.entites

import io.realm.annotations.RealmModule

@RealmModule(classes = [FrequencyEventEntity::class], library = true)
internal class FrequencyModule
