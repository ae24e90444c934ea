/*
 * Drives the blur screen. A static source bitmap is set and a tool is picked with its strength
 * slider pushed to the end; then save is tapped. The test waits for the activity to finish, checks
 * the "finish_blur_view" broadcast and decodes the file stored under "blur_result_file_path". The
 * black and white halves let blurredAt tell a blurred edge from a sharp one on each row, so the
 * tilt-shift tests can check which rows were blurred. A last test launches the screen with no
 * source bitmap at all.
 */
package com.bramerel.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    /** Left half black, right half white: a blur turns the hard edge into a ramp. */
    private static Bitmap source() {
        // The edge sits at x = 100, the middle of the 200 pixel width.
        Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 120; y++) b.setPixel(x, y, x < 100 ? Color.BLACK : Color.WHITE);
        }
        return b;
    }

    /** Starts the screen the way CropToolFragment does: static setter, then the Intent. */
    private static BlurActivity start() throws Exception {
        BlurActivity.setSourceBitmap(source());
        BlurActivity a = Robolectric.buildActivity(BlurActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlurActivity.class)).setup().get();
        // Ten rounds of a 50 ms real sleep plus 100 ms of looper time let the screen's background
        // set-up finish before a tool is picked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return a;
    }

    private static Bitmap save(BlurActivity a) throws Exception {
        a.findViewById(ViewIds.saveButton).performClick();
        // Up to 60 rounds of 50 ms, about 3 seconds, stopping as soon as the activity calls
        // finish.
        for (int i = 0; i < 60 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        boolean sent = false;
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The |= keeps the flag set once any recorded broadcast has the finish action.
            sent |= "finish_blur_view".equals(i.getAction());
        }
        assertTrue(sent);
        String path = PreferenceManager.getDefaultSharedPreferences(a).getString("blur_result_file_path", null);
        assertNotNull(path);
        byte[] data = Files.readAllBytes(new File(path).toPath());
        Bitmap out = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertNotNull(out);
        return out;
    }

    /** Picks a tilt-shift tool and drags its strength slider to the end (radius 24). */
    private static void pickTiltShift(BlurActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        SeekBar bar = a.findViewById(ViewIds.linearSeekBar);
        bar.setProgress(100);
        // Both callbacks are called by hand, in the order a real drag ends with, because
        // setProgress alone is not reported as a user move.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** True when the black/white edge at x = 100 is a ramp on row y rather than a step. */
    private static boolean blurredAt(Bitmap b, int y) {
        // x = 96 lies 4 pixels left of the edge. On a sharp row it is black (0); a blur of radius
        // 24 pulls in white, so a value strictly between 25 and 230 means a ramp.
        int v = Color.red(b.getPixel(96, y));
        return v > 25 && v < 230;
    }

    @Test
    public void linearBlurKeepsTheCentralBandSharpAndBlursOutsideIt() throws Exception {
        BlurActivity a = start();
        pickTiltShift(a, ViewIds.linearBlurButton);

        Bitmap out = save(a);
        assertEquals(200, out.getWidth());
        assertEquals(120, out.getHeight());
        // Row 5 lies near the top, outside the central band, so it is blurred; row 60 is the
        // centre of the 120 pixel height and stays sharp.
        assertTrue(blurredAt(out, 5));
        assertTrue(!blurredAt(out, 60));
        // On the sharp centre row both sides of the edge keep near-pure black and white.
        assertTrue(Color.red(out.getPixel(96, 60)) < 25);
        assertTrue(Color.red(out.getPixel(104, 60)) > 230);
    }

    @Test
    public void radialBlurKeepsTheCentreSharpAndBlursTheRim() throws Exception {
        BlurActivity a = start();
        pickTiltShift(a, ViewIds.radialBlurButton);

        Bitmap out = save(a);
        assertEquals(200, out.getWidth());
        // Row 3 is near the rim and blurred, while row 60 at the centre stays sharp.
        assertTrue(blurredAt(out, 3));
        assertTrue(!blurredAt(out, 60));
    }

    /**
     * The default tool blurs the whole picture through RenderScript, which the test device lacks
     * (the view then draws the picture unblurred); this checks the save contract of that path.
     */
    @Test
    public void wholeImageToolSavesAPngOfThePicturesShape() throws Exception {
        BlurActivity a = start();
        Bitmap out = save(a);
        // The whole-image tool writes blur.png into the app's files directory and stores that
        // path.
        assertEquals(new File(a.getFilesDir(), "blur.png").getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(a).getString("blur_result_file_path", null));
        // Only the shape is checked: 200 / 120 is about 1.667, and the saved picture must match it
        // within 0.02.
        assertEquals(200f / 120f, out.getWidth() / (float) out.getHeight(), 0.02f);
    }

    @Test
    public void withoutASourceBitmapTheScreenClosesWithoutAResult() {
        // A null source makes the screen finish during creation.
        BlurActivity.setSourceBitmap(null);
        BlurActivity a = Robolectric.buildActivity(BlurActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlurActivity.class)).setup().get();
        assertTrue(a.isFinishing());
        // No result path is stored when the screen closes without a picture.
        assertNull(PreferenceManager.getDefaultSharedPreferences(a).getString("blur_result_file_path", null));
    }
}
