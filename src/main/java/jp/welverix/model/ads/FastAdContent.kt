/*
 * Builds an Xwire AdContent from an Ad by reading its asset map. The title, body, call-to-action,
 * link and image assets are looked up by MediationAdsManager keys and copied into the content
 * fields.
 */
package jp.welverix.model.ads

import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.AdImage
import jp.welverix.ads.domain.AdLink
import jp.welverix.ads.domain.AdText
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.content.AdContent

class FastAdContent(val ad: Ad, placementId: String) : AdContent(AdTypes.Xwire, placementId),
    CallToActionAd {

    override val callToActionText: String

    /**
     * A missing asset becomes "", but an entry of the wrong type makes its cast throw
     * ClassCastException.
     */
    init {
        title = (ad.originalData.assetMap[MediationAdsManager.KEY_TITLE] as AdText?)?.text ?: ""
        description = (ad.originalData.assetMap[MediationAdsManager.KEY_BODY] as AdText?)?.text ?: ""
        callToActionText =
            (ad.originalData.assetMap[MediationAdsManager.KEY_CALL_TO_ACTION] as AdText?)?.text ?: ""
        url = (ad.originalData.assetMap[MediationAdsManager.KEY_URL] as AdLink?)?.url ?: ""
        thumbnailUrl =
            (ad.originalData.assetMap[MediationAdsManager.KEY_IMAGE_114] as AdImage?)?.url ?: ""
    }
}
