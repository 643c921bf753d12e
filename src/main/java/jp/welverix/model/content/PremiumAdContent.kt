package jp.welverix.model.content

import jp.welverix.model.ads.AdTypes
import jp.welverix.model.ads.PremiumAd

/**
 * プレミアム広告の情報を格納する。
 *
 * @property premiumAd PremiumAd広告
 */
class PremiumAdContent(val premiumAd: PremiumAd) : AdContent(AdTypes.Dummy, "")
