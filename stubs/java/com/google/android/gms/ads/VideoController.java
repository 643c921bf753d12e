// Stand-in for the Mobile Ads SDK's VideoController (play-services-ads 19): ads served here never
// carry video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
