/*
 * Turns optional user attributes into string labels and derives a stable 0–99 bucket from an ID
 * via its MD5 hash. The functions keep no state, and age, gender and segment return null for null
 * input.
 */
package jp.welverix.ads.modules

import java.math.BigInteger
import java.security.MessageDigest

import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender

internal class Helper {
    companion object {
        /**
         * Each listed Age bucket maps to one label; null, or any value not listed, falls to null.
         */
        fun age(age: Age?): String? = when(age) {
            Age.UNDER_19 -> "19-"
            Age.UNDER_24 -> "20"
            Age.UNDER_29 -> "25"
            Age.UNDER_34 -> "30"
            Age.UNDER_39 -> "35"
            Age.UNDER_44 -> "40"
            Age.UNDER_49 -> "45"
            Age.OVER_50 -> "50+"
            else -> null
        }

        fun gender(gender: Gender?): String? = when(gender) {
            Gender.FEMALE -> "female"
            Gender.MALE -> "male"
            Gender.OTHER -> "other"
            else -> null
        }

        /**
         * Hashes the UTF-8 bytes of seed and prints the digest as 32 lowercase hex digits,
         * left-padded with zeros, so the length is fixed.
         */
        internal fun md5(seed: String): String = MessageDigest.getInstance("MD5")
                .apply { update(seed.toByteArray()) }
                .digest()
                .run { String.format("%032x", BigInteger(1, this)) }

        /** segmentの生成(0から99) */
        fun segment(id: String?): Int? = id?.let {
            // The first 6 hex digits give 0..16777215, which fits an Int; % 100 then yields 0..99.
            // For example, a prefix of 0000ff is 255, giving segment 55. Equal ids always land in
            // the same segment.
            md5(id).take(6).toBigInteger(16).toInt() % 100
        }
    }
}
