/*
 * Registers MuteEntity as the only class of a library Realm module.
 */
package jp.welverix.ads.infrastructure.realm.entites

import io.realm.annotations.RealmModule

@RealmModule(classes = arrayOf(MuteEntity::class), library = true)
class MuteModule
