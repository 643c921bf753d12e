/*
 * Realm prefecture record that Gson maps from the JSON keys prefectureCode and cities, keeping its
 * cities as a RealmList of RealmCity.
 */
package jp.welverix.model.databases

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class RealmPrefecture(
  @SerializedName("prefectureCode") open var code: String = "",
  @SerializedName("cities") open var cities: RealmList<RealmCity> = RealmList()
) : RealmObject()
