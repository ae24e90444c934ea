/*
 * Stand-in for ExoPlayer 2 (old API, not served by a registry): a small player on
 * android.media.MediaPlayer with only the members this app calls.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;

/**
 * Plays one source with MediaPlayer and reports its states as ExoPlayer does: BUFFERING while
 * preparing, READY once prepared or after a seek, ENDED at completion. Listeners are called on the
 * thread that created the player.
 */
public class SimpleExoPlayer {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private int playbackState = Player.STATE_IDLE;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                setState(Player.STATE_READY);
                applyPlayWhenReady();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(Player.STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // ExoPlayer drops to STATE_IDLE after an error; here the state stays where it was.
                notifyError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
    }

    /**
     * A second call fails in setDataSource and reaches listeners as an error, where ExoPlayer can
     * be prepared again with a new source.
     */
    public void prepare(MediaSource mediaSource) {
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            setState(Player.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            notifyError(new ExoPlaybackException(String.valueOf(e.getMessage())));
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoSurface(Surface surface) {
        if (!released) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        applyPlayWhenReady();
    }

    /**
     * Seeking an ended video makes it ready again, so playWhenReady plays it from there.
     */
    public void seekTo(long positionMs) {
        // A seek before preparation is dropped, where ExoPlayer keeps it and starts from that
        // position once prepared.
        if (!prepared || released) {
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == Player.STATE_ENDED) {
            setState(Player.STATE_READY);
        }
        applyPlayWhenReady();
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters;
        if (prepared && !released && mediaPlayer.isPlaying()) {
            applySpeed();
        }
    }

    public long getCurrentPosition() {
        return prepared && !released ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // Once prepared this is MediaPlayer's value, -1 when the length is unknown, where
        // ExoPlayer gives C.TIME_UNSET.
        return prepared && !released ? mediaPlayer.getDuration() : C_TIME_UNSET;
    }

    public void release() {
        if (!released) {
            released = true;
            prepared = false;
            mediaPlayer.release();
            playbackState = Player.STATE_IDLE;
        }
    }

    /** ExoPlayer's C.TIME_UNSET. */
    private static final long C_TIME_UNSET = Long.MIN_VALUE + 1;

    private void applyPlayWhenReady() {
        if (!prepared || released || playbackState != Player.STATE_READY) {
            return;
        }
        if (playWhenReady) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                applySpeed();
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void applySpeed() {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed));
        } catch (Exception e) {
        }
    }

    private void setState(int state) {
        playbackState = state;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(ExoPlaybackException error) {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}
