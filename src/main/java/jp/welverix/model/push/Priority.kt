/*
 * Maps numeric push priority ids to named levels.
 */
package jp.welverix.model.push

enum class Priority(val id: Int) {
    Accept(11),
    Trend(12),
    Disaster(15),
    Essential(20),
    ;

    companion object {
        fun fromId(value: Int): Priority {
            // Unknown ids, such as 0, fall back to Accept.
            return values().find { it.id == value } ?: Accept
        }
    }
}
