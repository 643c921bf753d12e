package jp.welverix.model.content

import jp.welverix.model.ads.AdTypes

/**
 * 矩形広告の情報を格納する。
 */
class RectangleAdContent(placementId: String) : AdContent(AdTypes.Dummy, placementId)
