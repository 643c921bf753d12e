// Stand-in for the Mobile Ads SDK's CustomEventBanner (play-services-ads 19): a banner custom event.
// The stand-in SDK serves no ad, so it never calls requestBannerAd itself.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner extends CustomEvent {
    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                         AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras);
}
