/*
 * Optional audience attributes: a uuid, a gender and an age, each of which may be null.
 */
package jp.welverix.model.ads

import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender

data class Attribute(
    val uuid: String?,
    val gender: Gender?,
    val age: Age?
)
