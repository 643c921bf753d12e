/*
 * Ads that expose a call-to-action text alongside their content.
 */
package jp.welverix.model.ads

interface CallToActionAd {
    val callToActionText: String
}
