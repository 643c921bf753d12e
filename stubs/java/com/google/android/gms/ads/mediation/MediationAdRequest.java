// Stand-in for the Mobile Ads SDK's MediationAdRequest (play-services-ads 19): the request a
// mediation adapter or custom event is handed.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
