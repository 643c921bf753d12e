/*
 * Ties six day counts to enum constants, each returning its own fixed string from token.
 */
package jp.welverix.model

enum class AdjustRetentionEvent constructor(val day: Int) {

    // Retention 1 day
    ONE(1),

    // Retention 3 day
    THREE(3),

    // Retention 7 day
    SEVEN(7),

    // Retention 14 day
    FOURTEEN(14),

    // Retention 20 day
    TWENTY(20),

    // Retention 30 day
    THIRTY(30);

    fun token(): String {
        return when (this) {
            ONE -> "vqhpyr"
            THREE -> "ft7mc8"
            SEVEN -> "9y2t9h"
            FOURTEEN -> "rvxb8n"
            TWENTY -> "2db1fh"
            THIRTY -> "l3p3og"
        }
    }

    companion object {

        /**
         * Returns the first constant whose day equals the argument, or null if none; fromDay(7)
         * gives SEVEN, fromDay(2) gives null.
         */
        fun fromDay(day: Int): AdjustRetentionEvent? {
            return AdjustRetentionEvent.values().firstOrNull { it.day == day }
        }
    }

}
