/*
 * Stores an event count for one ad and one measure under a primary key taken from
 * FrequencyPrimaryId.
 */
package jp.welverix.ads.infrastructure.realm.entites

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import jp.welverix.ads.services.FrequencyPrimaryId

internal open class FrequencyEventEntity : RealmObject() {
    @PrimaryKey
    var primaryId: String = ""
    var adId: String = ""
    var measureAsString: String = ""
    var count: Int = 0
    var expiresIn: Long = 0L

    companion object {
        /**
         * Copies the key, ad id, measure text and expiry from the given id, and leaves count at
         * its default of 0.
         */
        fun create(frequencyPrimaryId: FrequencyPrimaryId, expiresIn: Long): FrequencyEventEntity =
            FrequencyEventEntity().apply {
                primaryId = frequencyPrimaryId.primaryId
                adId = frequencyPrimaryId.adId
                measureAsString = frequencyPrimaryId.measure.measureAsString
                this.expiresIn = expiresIn
            }
    }
}
