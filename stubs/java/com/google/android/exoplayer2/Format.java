// Stand-in for ExoPlayer 2.12's Format (a media format description; nothing here reads one).
package com.google.android.exoplayer2;

public final class Format {
}
