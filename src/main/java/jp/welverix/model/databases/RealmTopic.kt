package jp.welverix.model.databases

import io.realm.RealmObject

open class RealmTopic : RealmObject() {

  /**
   * An empty name is the default until one is assigned.
   */
  open var name: String = ""
}
