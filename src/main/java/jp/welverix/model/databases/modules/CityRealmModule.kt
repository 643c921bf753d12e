/*
 * Declares a Realm module that bundles the RealmPrefecture and RealmCity model classes into one
 * schema set.
 */
package jp.welverix.model.databases.modules

import io.realm.annotations.RealmModule
import jp.welverix.model.databases.RealmCity
import jp.welverix.model.databases.RealmPrefecture

@RealmModule(
    classes = [
        RealmPrefecture::class,
        RealmCity::class
    ]
)
class CityRealmModule
