/*
 * Realm train line record, filled either by Gson from JSON or by setup from a Train model, with
 * its area codes wrapped as RealmArea objects.
 */
package jp.welverix.model.databases

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import jp.welverix.model.Train

/** 路線 */
open class RealmTrain(
  @SerializedName("name") open var name: String = "",
  @SerializedName("kana") open var kana: String = "",
  @SerializedName("code") open var code: Int = 0,
  @SerializedName("areas") open var areas: RealmList<RealmArea> = RealmList()
) : RealmObject() {

  fun setup(train: Train) {
    this.name = train.name
    this.kana = train.kana
    this.code = train.code

    val realmAreas = train.areas.map { areaCode ->
      RealmArea().also { realmArea ->
        realmArea.code = areaCode
      }
    }

    // Appends instead of replacing, so running setup twice on one object with areas [1, 2] leaves
    // [1, 2, 1, 2].
    this.areas.addAll(realmAreas)
  }
}
