/*
 * Contract for mute reasons, whose description muteThisAd writes to the log.
 */
package jp.welverix.ads.domain

interface MuteThisAdReason {
    val description: String
}
