/*
 * Stores one log record in Realm. Construction fills every field: the current time, empty ad
 * fields, and a sequence string made from the device udid and the time.
 */
package jp.welverix.ads.infrastructure.realm.entites

import io.realm.RealmObject
import java.security.SecureRandom
import jp.welverix.ads.services.LogDispatcher

open class LogEntity : RealmObject() {
    var version: String
    var sequence: String
    var timestamp: Long
    var placementId: String
    var event: String
    var adId: String
    var option: String

    /**
     * The random part is below 2^23, so it stays in the low 23 bits. For example, one millisecond
     * past this offset gives a value from 8388608 to 16777215.
     */
    private val _OFFSET = 1500000000000L

    init {
        version = "2017.10"
        timestamp = System.currentTimeMillis()
        placementId = ""
        event = ""
        adId = ""
        option = ""
        // Elapsed milliseconds since the offset in the upper bits, plus a random part
        sequence = "${LogDispatcher.udid}:${((timestamp - _OFFSET) shl 23) + SecureRandom().nextInt(8388608)}"
    }
}
