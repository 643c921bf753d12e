/*
 * Realm record whose only field, an integer number, is its primary key.
 */
package jp.welverix.model.databases

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmTab : RealmObject() {

  @PrimaryKey
  var number: Int = 0
}
