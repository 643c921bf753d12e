/*
 * Realm city record that Gson fills from the JSON keys cityCode, cityName and kana; prefectureCode
 * has no JSON mapping and stays -1 unless set.
 */
package jp.welverix.model.databases

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class RealmCity(
  @SerializedName("cityCode") open var code: String = "",
  @SerializedName("cityName") open var name: String = "",
  @SerializedName("kana") open var kana: String = "",
  var prefectureCode: Int = -1
) : RealmObject()
