// Stand-in for the YouTube Android Player API's YouTubeIntents: builds the VIEW intent that asks the
// YouTube app to play a video. The fullscreen and finish-on-end options are for the YouTube app to
// honour; nothing on the host plays the video, so the intent does not carry them.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId))
                .setPackage(YOUTUBE_PACKAGE);
    }
}
