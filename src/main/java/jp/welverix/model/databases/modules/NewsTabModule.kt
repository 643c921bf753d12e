/*
 * Declares a Realm module whose schema holds only RealmNewsTab.
 */
package jp.welverix.model.databases.modules

import io.realm.annotations.RealmModule
import jp.welverix.model.databases.RealmNewsTab

@RealmModule(classes = [RealmNewsTab::class])
class NewsTabModule
