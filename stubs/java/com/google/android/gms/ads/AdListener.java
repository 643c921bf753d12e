// Stand-in for the Mobile Ads SDK's AdListener (play-services-ads 19): the callbacks an ad view or
// loader reports to; every one does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
