/*
 * A mute record stored in Realm and keyed by id. Gson reads expiresIn from the JSON field
 * expires_in.
 */
package jp.welverix.ads.infrastructure.realm.entites

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MuteEntity : RealmObject() {
    @PrimaryKey
    open var id: String = ""
    open var reason: String = ""
    @SerializedName("expires_in") open var expiresIn: Long = 0
}
