// Stand-in for ExoPlayer 2.12's Player interface (a player that plays nothing).
package com.google.android.exoplayer2;

public interface Player {
    void release();
}
