/*
 * Describes one frequency cap from the server: its measure, its expires_in value and an integer
 * value. AdEntitySerializer assigns the id.
 */
package jp.welverix.ads.infrastructure.realm.entites

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

internal open class FrequencyCapEntity : RealmObject() {

    @PrimaryKey
    var id: String = ""
    @SerializedName("measure")
    var measureAsString: String = ""
    @SerializedName("expires_in")
    var expiresIn: Long = 0L
    var value: Int = 0
}
