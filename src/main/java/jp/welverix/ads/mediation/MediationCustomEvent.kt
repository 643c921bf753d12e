/*
 * Entry point for an AdMob custom event native ad. It accepts only unified native requests that
 * carry extras and parses those extras with MediationAssetMapper. It then starts
 * MediationAdManager.requestAd with a forwarder that holds the request's NativeAdOptions, plus the
 * mapper's timeout and attributes. Lifecycle callbacks do nothing.
 */
package jp.welverix.ads.mediation

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

@Keep
class MediationCustomEvent 
        : CustomEventNative {
    override fun requestNativeAd(
            context: Context,
            customEventNativeListener: CustomEventNativeListener,
            serverParameter: String,
            nativeMediationAdRequest: NativeMediationAdRequest,
            bundle: Bundle?) {
        // Only unified native ads are produced, so other native request kinds fail as invalid
        // before the extras are checked.
        if (!nativeMediationAdRequest.isUnifiedNativeAdRequested) {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }
        // As with banners, the mapper cannot be built without extras.
        if (bundle == null) {
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }
        val mapper = MediationAssetMapper(bundle)

        val onComplete = MediationCustomNativeEventForwarder(
                customEventNativeListener,
                mapper,
                nativeMediationAdRequest.nativeAdOptions)
        MediationAdManager.requestAd(
                context,
                serverParameter,
                onComplete,
                mapper.timeoutMillis,
                mapper.attributes)
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }
}
