/*
 * Mute record pairing an id and a reason with an expiresIn value.
 */
package jp.welverix.ads.domain

data class Mute(
    val id: String,
    val reason: MuteThisAdReason,
    val expiresIn: Long
)
