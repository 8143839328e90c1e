// Stand-in for ExoPlayer 2.9 (not served here): the player type and its listener.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_READY = 3;

    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
