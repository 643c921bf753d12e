/*
 * Declares a Realm module whose schema holds only the RealmAlreadyRead model class.
 */
package jp.welverix.model.databases.modules

import io.realm.annotations.RealmModule
import jp.welverix.model.databases.RealmAlreadyRead

@RealmModule(
    classes = [
        RealmAlreadyRead::class
    ]
)
class AlreadyReadRealmModule
