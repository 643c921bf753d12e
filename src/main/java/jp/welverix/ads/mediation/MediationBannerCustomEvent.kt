/*
 * Entry point for an AdMob custom event banner. It rejects requests without extras, creates an
 * ImageView sized to the requested AdSize in pixels, and parses the extras with
 * MediationAssetMapper. It then starts MediationAdManager.requestAd with a banner forwarder and
 * the mapper's timeout and attributes. The view is built before the request so the forwarder can
 * fill it when the ad arrives.
 */
package jp.welverix.ads.mediation

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

class MediationBannerCustomEvent : CustomEventBanner {
    override fun requestBannerAd(
        context: Context,
        customEventBannerListener: CustomEventBannerListener,
        serverParameter: String,
        adSize: AdSize,
        mediationAdRequest: MediationAdRequest,
        bundle: Bundle?
    ) {
        // The mapper needs the extras, so a null bundle fails the request as invalid.
        if (bundle == null) {
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }
        val adView = ImageView(context)
        val width = adSize.getWidthInPixels(context)
        val height = adSize.getHeightInPixels(context)
        adView.layoutParams = ViewGroup.LayoutParams(width, height)
        val mapper = MediationAssetMapper(bundle)
        val onComplete = MediationCustomBannerEventForwarder(
            customEventBannerListener,
            mapper,
            adView)
        MediationAdManager.requestAd(
            context,
            serverParameter,
            onComplete,
            mapper.timeoutMillis,
            mapper.attributes)
    }

    /**
     * Lifecycle callbacks do nothing, since this class holds no fields to release.
     */
    override fun onDestroy() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }
}
