/*
 * Finishes a banner request. A null ad reports an internal error. Otherwise the ad is bound to the
 * view, an impression is sent and the view is handed to AdMob. Binding comes first so the click
 * listener is in place before onAdLoaded, though the image may still be downloading.
 */
package jp.welverix.ads.mediation

import android.content.Context
import android.view.View

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

import jp.welverix.ads.domain.Ad

class MediationCustomBannerEventForwarder(
        private val customEventBannerListener: CustomEventBannerListener, 
        private val assetMapper: MediationAssetMapper,
        private val adView: View) : EventForwarder {

    override fun forward(context: Context, ad: Ad?) {
        if (ad == null) {
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR)
        } else {
            MediationBannerAdMapper(
                context,
                ad,
                customEventBannerListener, 
                assetMapper,
                adView)
            ad.sendImpression()
            customEventBannerListener.onAdLoaded(adView)
        }
    }
}
