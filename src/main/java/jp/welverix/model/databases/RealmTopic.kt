/*
 * Realm record identified by a required, non-null name that is its primary key.
 */
package jp.welverix.model.databases

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class RealmTopic : RealmObject() {

  @PrimaryKey
  @Required
  open var name: String = ""
}
