/*
 * Declares a Realm module over RealmArea, RealmTab and RealmTopic. The annotation is written fully
 * qualified because an import of it would clash with this class's own name.
 */
package jp.welverix.model.databases.modules

import jp.welverix.model.databases.RealmArea
import jp.welverix.model.databases.RealmTab
import jp.welverix.model.databases.RealmTopic

@io.realm.annotations.RealmModule(
    classes = [
        RealmArea::class,
        RealmTab::class,
        RealmTopic::class
    ]
)
class RealmModule
