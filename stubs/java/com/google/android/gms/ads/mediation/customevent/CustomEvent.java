// Stand-in for the Mobile Ads SDK's CustomEvent (play-services-ads 19): the lifecycle every custom
// event class gets from the SDK.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
