/*
 * Maps stored Age and Gender enum names to fixed label strings, and returns "UNSET" for an empty
 * string.
 */
package jp.welverix.util

import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender

object AttributeUtils {
    fun convertAge(string: String): String {
        if (string == "") return "UNSET"

        // A non-empty string that is not an Age constant name makes valueOf throw
        // IllegalArgumentException; for example, "UNDER_24" gives "EARLY20".
        return when (Age.valueOf(string)) {
            Age.UNDER_19 -> "UNDER20"
            Age.UNDER_24 -> "EARLY20"
            Age.UNDER_29 -> "LATE20"
            Age.UNDER_34 -> "EARLY30"
            Age.UNDER_39 -> "LATE30"
            Age.UNDER_44 -> "EARLY40"
            Age.UNDER_49 -> "LATE40"
            Age.OVER_50 -> "OVER50"
        }
    }

    fun convertGender(string: String): String {
        if (string == "") return "UNSET"

        return when (Gender.valueOf(string)) {
            Gender.MALE -> "MALE"
            Gender.FEMALE -> "FEMALE"
            Gender.OTHER -> "OTHER"
        }
    }
}
