// Stand-in for the Google Mobile Ads SDK (play-services-ads 19) entry point: no ad service is
// contacted and no ad is ever served, so there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
