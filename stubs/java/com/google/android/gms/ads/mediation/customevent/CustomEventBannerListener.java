// Stand-in for the Mobile Ads SDK's CustomEventBannerListener (play-services-ads 19).
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);
}
