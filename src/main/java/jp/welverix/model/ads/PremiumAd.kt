/*
 * A fixed set of premium banner placements, with one subclass per placement. Every placement uses
 * LARGE_BANNER, and only the ad unit id differs.
 */
package jp.welverix.model.ads

import com.google.android.gms.ads.AdSize

sealed class PremiumAd {
    abstract val adUnitId: String
    abstract val adSize: AdSize

    /**
     * Subclasses hold no state, so any two instances of one are interchangeable, and a when over
     * PremiumAd must cover all five.
     */
    class Schedule : PremiumAd() {
        override val adSize: AdSize = AdSize.LARGE_BANNER
        override val adUnitId: String = "ca-app-pub-0000000000000000/0000000001"
    }

    class Breaking : PremiumAd() {
        override val adSize: AdSize = AdSize.LARGE_BANNER
        override val adUnitId: String = "ca-app-pub-0000000000000000/0000000002"
    }

    class Area : PremiumAd() {
        override val adSize: AdSize = AdSize.LARGE_BANNER
        override val adUnitId: String = "ca-app-pub-0000000000000000/0000000003"
    }

    class Headline : PremiumAd() {
        override val adSize: AdSize = AdSize.LARGE_BANNER
        override val adUnitId: String = "ca-app-pub-0000000000000000/0000000004"
    }

    /**
     * A new subclass must override both adSize and adUnitId, since both are abstract.
     */
    class Corona : PremiumAd() {
        override val adSize: AdSize = AdSize.LARGE_BANNER
        override val adUnitId: String = "ca-app-pub-0000000000000000/0000000005"
    }
}
