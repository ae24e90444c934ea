/*
 * Stand-in for ExoPlayer 2 (old API, not served by a registry): a small player on
 * android.media.MediaPlayer with only the members this app calls.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * MediaPlayer reads files and content uris itself; the factory only carries the context.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }
}
