/*
 * Stand-in for ExoPlayer 2 (old API, not served by a registry): a small player on
 * android.media.MediaPlayer with only the members this app calls.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
