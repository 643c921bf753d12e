/*
 * Finishes a native request. A null ad reports an internal error. Otherwise the ad is wrapped in
 * MediationUnifiedNativeAdMapper with the listener, asset mapper and options, then passed to
 * onAdLoaded.
 */
package jp.welverix.ads.mediation

import android.content.Context

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

import jp.welverix.ads.domain.Ad

class MediationCustomNativeEventForwarder(
        private val customEventNativeListener: CustomEventNativeListener,
        private val assetMapper: MediationAssetMapper, 
        private val nativeAdOptions: NativeAdOptions? = null
        ) 
        : EventForwarder {
    override fun forward(context: Context, ad: Ad?) {
        if (ad == null) {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR)
        } else {
            customEventNativeListener
                    .onAdLoaded(
                            MediationUnifiedNativeAdMapper(
                                context,
                                ad,
                                customEventNativeListener,
                                assetMapper, 
                                nativeAdOptions))
        }
    }
}
