/*
 * Drives the photo adjust screen end to end. A static source bitmap is handed over before launch,
 * a tool is picked and its slider moved, and save is tapped. The test then waits for the activity
 * to finish, checks the finish broadcast and decodes the JPEG whose path the screen stored in
 * default shared preferences. One test checks contrast on all three colour bands; two check that
 * an HSL luminance change on the green range leaves red and grey pixels alone. Rendering and
 * saving run on real background threads, so the helpers alternate real sleeps with draining the
 * main looper.
 */
package com.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.brinelin.imageeditlibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustPhotoActivityTest {

    /**
     * This red is 200, 50, 50: hue 0 and lightness (0.784 + 0.196) / 2 = 0.49.
     */
    private static final int RED = Color.rgb(200, 50, 50);
    /**
     * Grey has no spread between channels, so by RgbToHslConverter's rule its hue is 0 and its
     * saturation 0, which puts it in the red hue range.
     */
    private static final int GREY = Color.rgb(128, 128, 128);
    private static final int GREEN = Color.rgb(50, 200, 50);

    /** Left third red, middle grey, right third green; onCreate halves it to 90 x 40. */
    private static Bitmap source() {
        // Bands are 60 columns wide here and 30 after the halving, so x = 10, 45 and 80 in the
        // saved picture sample the middle of the red, grey and green bands.
        Bitmap b = Bitmap.createBitmap(180, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 180; x++) {
            int c = x < 60 ? RED : x < 120 ? GREY : GREEN;
            for (int y = 0; y < 80; y++) b.setPixel(x, y, c);
        }
        return b;
    }

    /** Starts the screen the way CropToolFragment does: static setter, then the Intent. */
    private AdjustPhotoActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The device reports OpenGL ES 2.0, which GPUImageView requires.
        ConfigurationInfo gl = new ConfigurationInfo();
        // The major version sits in the high 16 bits, which makes 0x20000 version 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The bitmap has to be set before the activity is built, because the screen takes it
        // during creation rather than from the Intent.
        AdjustPhotoActivity.setSourceBitmap(source());
        ActivityController<AdjustPhotoActivity> c = Robolectric.buildActivity(AdjustPhotoActivity.class,
                new Intent(app, AdjustPhotoActivity.class)).setup();
        // Advancing the looper clock by 400 ms lets delayed start-up work on the main thread run
        // before the test touches the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return c.get();
    }

    /** Runs the main looper and real background threads until the saved file is there. */
    private static void settle(AdjustPhotoActivity a) throws InterruptedException {
        // The loop runs at most 40 rounds, each with about 100 ms of real sleep and 100 ms of
        // looper time, and stops early once finish has been called. A timeout surfaces as the
        // callers' isFinishing assertion failing.
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Bitmap saved(AdjustPhotoActivity a) throws IOException {
        String path = PreferenceManager.getDefaultSharedPreferences(a).getString("adjust_result_file_path", null);
        assertNotNull(path);
        // The result has to be adjust.jpg inside the app's files directory, and its path has to be
        // stored under this preference key.
        assertEquals(new File(a.getFilesDir(), "adjust.jpg").getAbsolutePath(), path);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(out);
        // 90 by 40 confirms that the saved picture keeps the halved size of the 180 by 80 source.
        assertEquals(90, out.getWidth());
        assertEquals(40, out.getHeight());
        return out;
    }

    private static boolean finishBroadcastSent() {
        // The shadow application records every broadcast sent during the test, so the finish
        // signal can be looked for after the fact.
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) {
            if ("finish_adjustphoto_view".equals(i.getAction())) return true;
        }
        return false;
    }

    private static void assertNear(int expected, int actual, int tolerance) {
        // The message carries both values, so a failure shows how far off the pixel was.
        assertTrue("expected ~" + expected + " got " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void contrastSliderIsBakedIntoTheSavedJpeg() throws Exception {
        AdjustPhotoActivity a = start();
        a.findViewById(ViewIds.contrast_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = a.findViewById(ViewIds.value_seek_bar);
        // Progress 100 gives contrast 2.0: each channel becomes 2x - 128.
        bar.setProgress(100);
        // The listener is called by hand with fromUser true, so the screen handles the change as
        // it would a real drag.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);

        a.findViewById(ViewIds.btn_save).performClick();
        settle(a);

        assertTrue(a.isFinishing());
        assertTrue(finishBroadcastSent());
        Bitmap out = saved(a);
        // With contrast 2.0, red 200 becomes 272 and clamps to 255, and green 50 becomes -28 and
        // clamps to 0. That gives the > 240 and < 24 bounds, with slack for JPEG loss.
        int red = out.getPixel(10, 20);
        assertTrue(Color.red(red) > 240);
        assertTrue(Color.green(red) < 24);
        int grey = out.getPixel(45, 20);
        // Grey 128 is a fixed point of 2x - 128, so it stays 128 within JPEG tolerance.
        assertNear(128, Color.red(grey), 12);
        int green = out.getPixel(80, 20);
        assertTrue(Color.green(green) > 240);
        assertTrue(Color.red(green) < 24);
    }

    @Test
    public void hslLuminanceLiftsOnlyTheGreenRange() throws Exception {
        AdjustPhotoActivity a = start();
        a.findViewById(ViewIds.hsl_tab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.findViewById(ViewIds.green_button).performClick();

        // Drag the luminance bar (-100 to 100) to its right end: +100 lifts lightness by 0.25.
        RangeSeekBar lum = a.findViewById(ViewIds.luminance_range_seek_bar);
        // The left edge plus the whole slider width is the right end of the track, the bar's +100.
        float x = lum.getProgressLeft() + lum.sliderWidth;
        long t = SystemClock.uptimeMillis();
        // The DOWN is at the track's left edge and the MOVE and UP are at the right end, so one
        // full drag passes through the view's own touch dispatch.
        lum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lum.getProgressLeft(), 10, 0));
        lum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        lum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        // This gives the background filter update time to finish before save reads the result.
        settleBackground();

        a.findViewById(ViewIds.btn_save).performClick();
        settle(a);

        assertTrue(finishBroadcastSent());
        Bitmap out = saved(a);
        // Green (hue 120, lightness 0.49) becomes lightness 0.74: 149, 228, 149.
        int green = out.getPixel(80, 20);
        assertNear(149, Color.red(green), 8);
        assertNear(228, Color.green(green), 8);
        assertNear(149, Color.blue(green), 8);
        // Red has hue 0, outside the green range, so it must keep 200, 50, 50.
        int red = out.getPixel(10, 20);
        assertNear(200, Color.red(red), 8);
        assertNear(50, Color.green(red), 8);
        int grey = out.getPixel(45, 20);
        assertNear(128, Color.green(grey), 6);
    }

    /** A range picked after another was adjusted starts from its own values, not the other's. */
    @Test
    public void hslRangePickedAfterAnotherStartsFromItsOwnValues() throws Exception {
        AdjustPhotoActivity a = start();
        a.findViewById(ViewIds.hsl_tab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.findViewById(ViewIds.green_button).performClick();
        RangeSeekBar lum = a.findViewById(ViewIds.luminance_range_seek_bar);
        float x = lum.getProgressLeft() + lum.sliderWidth;
        long t = SystemClock.uptimeMillis();
        lum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lum.getProgressLeft(), 10, 0));
        lum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        lum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        settleBackground();

        // Red, then a tap on the middle of its hue bar (hue shift 0).
        a.findViewById(ViewIds.red_button).performClick();
        RangeSeekBar hue = a.findViewById(ViewIds.hue_range_seek_bar);
        // Half the slider width is the middle of the hue bar, a shift of 0. The tap selects the
        // red range and touches its bar without changing any hue.
        float mid = hue.getProgressLeft() + hue.sliderWidth / 2f;
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mid, 10, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mid, 10, 0));
        settleBackground();

        a.findViewById(ViewIds.btn_save).performClick();
        settle(a);

        Bitmap out = saved(a);
        // Grey (hue 0) lies in the red range, which must not take green's luminance.
        int grey = out.getPixel(45, 20);
        // Grey staying at 128 shows that the red range kept its own luminance of 0.
        assertNear(128, Color.green(grey), 6);
        int green = out.getPixel(80, 20);
        // Green keeps its lifted 228, so switching ranges did not reset the earlier adjustment.
        assertNear(228, Color.green(green), 8);
    }

    /**
     * Ten rounds of a 50 ms real sleep plus a looper drain give background work about half a
     * second. Unlike settle, this does not wait for the activity to finish.
     */
    private static void settleBackground() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
