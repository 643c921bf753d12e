/*
 * Listener for ad impressions and clicks; each click carries its AdLink.
 */
package jp.welverix.ads.mediation

import jp.welverix.ads.domain.AdLink

interface MediationAdEventListener {
    fun onAdImpression()
    fun onAdClicked(adLink: AdLink)
}
