// Stand-in for the Mobile Ads SDK's CustomEventListener (play-services-ads 19): what a custom event
// reports back to the SDK.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {
    void onAdFailedToLoad(int errorCode);

    void onAdOpened();
}
