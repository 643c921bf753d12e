/*
 * Realm record keyed by a unique string id, with a date that defaults to the moment the object is
 * built.
 */
package jp.welverix.model.databases

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class RealmAlreadyRead : RealmObject() {

  @PrimaryKey
  var id: String = ""

  var date: Date = Date()
}
