package jp.welverix.model.databases

import io.realm.RealmObject

/**
 * number defaults to 0.
 */
open class RealmTab : RealmObject() {

  var number: Int = 0
}
