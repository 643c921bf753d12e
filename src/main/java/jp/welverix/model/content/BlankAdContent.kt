/*
 * Ad placeholder of the Dummy type that can hold another ad.
 */
package jp.welverix.model.content

import jp.welverix.model.ads.AdTypes

class BlankAdContent(placementId: String = "") : AdContent(AdTypes.Dummy, placementId) {
    var ad: AdContent? = null
}
