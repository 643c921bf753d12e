/*
 * Carries a mute reason whose only data is its description text.
 */
package jp.welverix.ads.domain

data class WelveRixAdsMuteThisAdReason(
    override val description: String
) : MuteThisAdReason
