// Stand-in for the Mobile Ads SDK's CustomEventNative (play-services-ads 19): a native custom event.
// The stand-in SDK serves no ad, so it never calls requestNativeAd itself.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.NativeMediationAdRequest;

public interface CustomEventNative extends CustomEvent {
    void requestNativeAd(Context context, CustomEventNativeListener listener, String serverParameter,
                         NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras);
}
