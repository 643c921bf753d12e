// Stand-in for the Mobile Ads SDK's AdRequest (play-services-ads 19): the error codes and a builder
// that takes the extras bundles for custom events and mediation adapters (no ad network reads them).
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle customEventExtras) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
