/*
 * Exercises the video player with Robolectric shadows doing the decoding: the @Before writes a
 * short file in the app's external files folder and registers, under its path, a 64x36 first frame
 * with the metadata retriever shadow and a 5000 ms duration with the media player shadow. start()
 * launches the activity with the path in saved_media_file and idles the looper so playback begins,
 * and mediaPlayer() reaches the private MediaPlayer through two reflected fields so tests can
 * check play state. The tests cover the time label and seek bar range, pausing on tap, looping
 * past the end, the speed highlight, and closing on a path with no registered media.
 */
package com.image.singleselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import poster.maker.art.design.R;

/**
 * The player ShowProductionImageActivity and ShareActivity open with "saved_media_file".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Absolute path handed to the activity and used as the key for both shadow registrations.
     */
    private String videoPath;

    @Before
    public void savedVideo() throws Exception {
        FakeMediaStore.install();
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file only needs to exist; the shadows, not these four bytes, supply the frame
            // and duration.
            out.write(new byte[]{0, 0, 0, 24});
        }
        videoPath = file.getAbsolutePath();
        // The first frame gives the video's size; MediaPlayer plays 5 s of it.
        // A file of the app's own folder is read by its path, as the player reads it.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        DataSource frameSource = DataSource.toDataSource(videoPath);
        // The frame without a time is the one at 1 us.
        ShadowMediaMetadataRetriever.addFrame(frameSource, 1, frame);
        // MediaInfo(5000, 0) means a 5000 ms duration and a 0 ms preparation delay, so playback
        // can start on the first idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(videoPath)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private VideoActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("saved_media_file", videoPath);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Idling runs preparation and the start of playback before a test looks at the player.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MediaPlayer mediaPlayer(VideoActivity activity) throws Exception {
        // Reads the private player field, then that object's private mediaPlayer field; renaming
        // either breaks every test that checks play state.
        Field playerField = VideoActivity.class.getDeclaredField("player");
        playerField.setAccessible(true);
        Object player = playerField.get(activity);
        Field mediaField = player.getClass().getDeclaredField("mediaPlayer");
        mediaField.setAccessible(true);
        return (MediaPlayer) mediaField.get(player);
    }

    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheSavedVideoAndPausesOnTap() throws Exception {
        VideoActivity activity = start();

        assertFalse(activity.isFinishing());
        // 5000 ms shows as 00:05 and is also the seek bar's maximum, so the bar counts
        // milliseconds.
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.totalTime)).getText().toString());
        assertEquals(5000, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        assertTrue(mediaPlayer(activity).isPlaying());

        ImageView playButton = activity.findViewById(R.id.playButton);
        playButton.performClick();

        assertFalse(mediaPlayer(activity).isPlaying());
        // Pausing swaps the play button to the paused icon.
        assertEquals(DrawableRes.iconPaused, iconOf(playButton));
    }

    @Test
    public void loopRestartsAtTheEndAndOtherwiseItStops() throws Exception {
        VideoActivity activity = start();
        ImageView playButton = activity.findViewById(R.id.playButton);
        activity.findViewById(R.id.loopButton).performClick();

        // Six seconds passes the 5 s end; with looping on, the player is still playing afterwards.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(mediaPlayer(activity).isPlaying());
        assertEquals(DrawableRes.iconPlaying, iconOf(playButton));

        activity.findViewById(R.id.loopButton).performClick();
        // With looping off again, the next end stops playback and shows the paused icon.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(mediaPlayer(activity).isPlaying());
        assertEquals(DrawableRes.iconPaused, iconOf(playButton));
    }

    @Test
    public void speedButtonHighlightsItselfOnly() {
        VideoActivity activity = start();
        TextView doubleSpeed = activity.findViewById(R.id.speedDouble);
        TextView normalSpeed = activity.findViewById(R.id.speedNormal);

        doubleSpeed.performClick();

        // Only the tapped speed takes the highlight colour; the normal speed label is left white.
        assertEquals(activity.getResources().getColor(ColorRes.highlightColor), doubleSpeed.getCurrentTextColor());
        assertEquals(Color.WHITE, normalSpeed.getCurrentTextColor());
    }

    @Test
    public void unreadableVideoClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        // This file does not exist and has no registered media info; setup alone must end with the
        // activity finishing.
        intent.putExtra("saved_media_file", new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "missing.mp4").getAbsolutePath());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}
