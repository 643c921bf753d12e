/*
 * Realm object holding one integer area code; RealmTrain keeps a list of these for each train.
 */
package jp.welverix.model.databases

import io.realm.RealmObject

open class RealmArea : RealmObject() {

  var code: Int = 0
}
