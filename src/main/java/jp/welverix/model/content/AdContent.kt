/*
 * Base for feed ad items, fixing the ad type and placement id at construction.
 */
package jp.welverix.model.content

import jp.welverix.model.ads.AdTypes

abstract class AdContent(val adType: AdTypes, val placementId: String) : CommonContent() {
    var description: String? = ""
    var url: String = ""
    var thumbnailUrl: String = ""
    var imageSize = ImageSize.Square
}
