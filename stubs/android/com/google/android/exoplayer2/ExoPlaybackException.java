// Stand-in for ExoPlayer 2.9 (not served here): the playback error handed to Player.EventListener.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
