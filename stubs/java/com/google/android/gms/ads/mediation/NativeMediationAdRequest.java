// Stand-in for the Mobile Ads SDK's NativeMediationAdRequest (play-services-ads 19): which native
// formats the publisher asked for, and its native ad options.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAdOptions;

public interface NativeMediationAdRequest extends MediationAdRequest {
    boolean isUnifiedNativeAdRequested();

    NativeAdOptions getNativeAdOptions();
}
