/*
 * Stores a placement's ad list under its placement id, and keeps the server's ts value as
 * timeStamp.
 */
package jp.welverix.ads.infrastructure.realm.entites

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

internal open class AdCollectionEntity : RealmObject() {
    @PrimaryKey
    var placementId: String = ""

    var ads: RealmList<AdEntity> = RealmList()

    @SerializedName("ts")
    var timeStamp: Long = 0L
}
