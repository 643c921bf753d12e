package jp.welverix.ads.infrastructure.realm.entites

import com.google.gson.annotations.SerializedName
import app.realm.proxy.RealmList
import io.realm.RealmObject

internal open class AdCollectionEntity : RealmObject() {
    var placementId: String = ""

    var ads: RealmList<AdEntity> = RealmList()

    /**
     * Read from the "ts" field; stays 0 if the response omits it.
     */
    @SerializedName("ts")
    var timeStamp: Long = 0L
}
