/*
 * Declares a Realm module over RealmTrain and RealmArea. RealmArea is also listed in the class
 * named RealmModule.
 */
package jp.welverix.model.databases.modules

import io.realm.annotations.RealmModule
import jp.welverix.model.databases.RealmArea
import jp.welverix.model.databases.RealmTrain

@RealmModule(
        classes = [
            RealmTrain::class,
            RealmArea::class
        ]
)
class TrainRealmModule
