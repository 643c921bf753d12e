// Stand-in for the Mobile Ads SDK's NativeAd (play-services-ads 19): only its Image asset type,
// which mediation adapters subclass.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
