/*
 * Robolectric tests of the mosaic screen, each run against a real activity on the main looper. The
 * screen is started the way `start` shows: the source bitmap is handed over through a static
 * setter, then the activity is built from an Intent and the looper is idled. Helpers draw 10 px
 * black and white stripes, send one-finger touch strokes, render a view to a bitmap and test
 * whether a stroke merged a black and a white stripe into one colour. The tests check several
 * things: the saved JPEG, its path in the default shared preferences and the "finish_mosaic_view"
 * broadcast; that the save spinner stays out of the saved image; erase, undo and redo with their
 * tap guard; and closing when there is no source.
 */
package com.bramerel.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvivo.photolib.collage.PuzzleActivityTest.frame;
import static com.telvivo.photolib.collage.PuzzleActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MosaicActivityTest {

    /** Vertical stripes, 10 px black then 10 px white: any 20 px mosaic block flattens them. */
    private static Bitmap stripes(int w, int h) {
        // `ARGB_8888` keeps exact black and white for the red-channel checks. For example, x=44
        // gives 44/10=4, which is even, so black; x=55 gives 5, which is odd, so white. Block
        // [40,60) therefore holds both colours.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            int c = (x / 10) % 2 == 0 ? Color.BLACK : Color.WHITE;
            for (int y = 0; y < h; y++) b.setPixel(x, y, c);
        }
        return b;
    }

    /** Starts the screen the way CropToolFragment does: static setter, then the Intent. */
    private static MosaicActivity start(Bitmap source) {
        Application app = RuntimeEnvironment.getApplication();
        // This must come before the activity is built, since the screen takes the bitmap when it
        // starts. The last test shows that null here makes the screen finish at once.
        MosaicActivity.setPendingBitmap(source);
        MosaicActivity a = Robolectric.buildActivity(MosaicActivity.class,
                new Intent(app, MosaicActivity.class)).setup().get();
        // The view setup runs 300 ms after onCreate; the extra time also clears the undo/redo guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return a;
    }

    /** One finger drags along row y from x0 to x1. */
    private static void drag(View v, float x0, float x1, float y) {
        // Every event shares down and event time `t`; only the coordinates change along the
        // stroke.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // The stroke moves in 10 px steps from x0+10 to the last step not past x1, then lifts at
        // x1. With x0=10 and x1=310 that is moves at 20, 30, …, 310.
        for (float x = x0 + 10; x <= x1; x += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
        // Runs what the touch handling posted to the main looper, so the stroke is applied before
        // anything is drawn or saved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap drawn(View v) {
        // The bitmap is sized to the view, so pixel coordinates match the touch coordinates used
        // in `drag`.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** True when the black and white stripe of block [40,60) on row y came out as one colour. */
    private static boolean flattened(Bitmap b, int y) {
        // Pixel 44 lies in the black stripe and 55 in the white one, so untouched they differ by
        // 255 in red. Below 40 they count as one block colour, which leaves room for JPEG
        // rounding.
        return Math.abs(Color.red(b.getPixel(44, y)) - Color.red(b.getPixel(55, y))) < 40;
    }

    private static boolean broadcastSent() {
        // Robolectric records each broadcast the application sent in this test; any match is
        // enough.
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("finish_mosaic_view".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void brushStrokeIsSavedAsMosaicBlocksOnlyWhereItWent() throws Exception {
        MosaicActivity a = start(stripes(320, 160));
        MosaicView view = a.findViewById(ViewIds.mosaic_view);
        int w = view.getWidth();
        int h = view.getHeight();
        // Layout must have given the view a real size, or the middle row and pixels 44 and 55
        // would not exist.
        assertTrue(w > 100 && h > 60);
        int y = h / 2;
        drag(view, 10, w - 10, y);

        a.findViewById(ViewIds.btn_save).performClick();
        // The save completes later, so this polls for up to 40 × 50 ms = 2 s. Each round sleeps in
        // real time and then idles the main looper to run whatever was posted back.
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(a.isFinishing());
        assertTrue(broadcastSent());
        String path = PreferenceManager.getDefaultSharedPreferences(a).getString("mosaic_result_file_path", null);
        assertEquals(new File(a.getFilesDir(), "mosaic.jpg").getAbsolutePath(), path);
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The output has the view's size, not the 320 × 160 source's.
        assertEquals(w, out.getWidth());
        assertEquals(h, out.getHeight());
        // On the stroke the stripes became blocks; far above it they are untouched.
        assertTrue(flattened(out, y));
        // Row 5 lies far above the stroke, so the black stripe stays dark and the white one stays
        // bright.
        assertTrue(Color.red(out.getPixel(44, 5)) < 60);
        assertTrue(Color.red(out.getPixel(55, 5)) > 200);
    }

    @Test
    public void aFingerStrokeThroughTheWindowLandsUnderTheFingerOnScreenAndInTheSavedMosaic() throws Exception {
        MosaicActivity a = start(stripes(320, 160));
        MosaicView view = a.findViewById(ViewIds.mosaic_view);
        View window = a.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int y = view.getHeight() / 2;
        // The finger goes along the photo's middle row, a frame drawn after each step.
        long t = SystemClock.uptimeMillis();
        // Events enter through the decor view in window coordinates, offset by the view's window
        // position `at`, so they pass through the whole dispatch path.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + y, 0));
        frame(a, 16);
        for (int x = 20; x <= view.getWidth() - 10; x += 10) {
            // Event time `t + x` grows with each step, as a real finger's would.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
            frame(a, 16);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, at[0] + view.getWidth() - 10, at[1] + y, 0));
        frame(a, 100);

        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // This checks the block on screen before checking it in the saved file.
        assertTrue(Math.abs(Color.red(screen.getPixel(at[0] + 44, at[1] + y)) - Color.red(screen.getPixel(at[0] + 55, at[1] + y))) < 40);

        tap(a.findViewById(ViewIds.btn_save));
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File saved = new File(a.getFilesDir(), "mosaic.jpg");
        Bitmap out = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertTrue(flattened(out, y));
        // Rows near the top and bottom edges stay striped, so the stroke's mosaic is bounded on
        // both sides.
        assertTrue(!flattened(out, 5));
        assertTrue(!flattened(out, out.getHeight() - 5));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void theSpinnerShownWhileSavingStaysOutOfTheSavedMosaic() throws Exception {
        // The source is solid black, so any pixel with red of 100 or more in the output is
        // something drawn over the photo during the save.
        MosaicActivity a = start(PuzzleActivityTest.solid(300, 600, Color.BLACK));
        MosaicView view = a.findViewById(ViewIds.mosaic_view);
        drag(view, 10, view.getWidth() - 10, view.getHeight() / 2);
        // Frames are drawn while the save runs, so the spinner is laid out as on a device.
        tap(a.findViewById(ViewIds.btn_save));
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            // Unlike the first test, frames are drawn during the wait, which is what lays out and
            // draws the spinner.
            frame(a, 16);
            Thread.sleep(50);
        }
        Bitmap out = BitmapFactory.decodeFile(new File(a.getFilesDir(), "mosaic.jpg").getAbsolutePath());
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        // Every pixel of the saved image is checked, not a sample.
        for (int p : pixels) {
            assertTrue(Color.red(p) < 100);
        }
    }

    @Test
    public void eraseClearsTheMosaicAndUndoBringsItBack() throws Exception {
        MosaicActivity a = start(stripes(320, 160));
        MosaicView view = a.findViewById(ViewIds.mosaic_view);
        int y = view.getHeight() / 2;
        View undo = a.findViewById(ViewIds.btn_undo);
        View redo = a.findViewById(ViewIds.btn_redo);

        drag(view, 10, view.getWidth() - 10, y);
        assertTrue(flattened(drawn(view), y));

        // The erase button switches the brush, so the same stroke path now removes the mosaic.
        a.findViewById(ViewIds.btn_erase).performClick();
        drag(view, 10, view.getWidth() - 10, y);
        assertTrue(!flattened(drawn(view), y));

        // The first undo reverts the erase stroke, bringing the blocks back.
        undo.performClick();
        assertTrue(flattened(drawn(view), y));
        // A second tap within 500 ms (wall clock) is ignored: the paint stroke stays.
        undo.performClick();
        assertTrue(flattened(drawn(view), y));
        // The guard is measured on the wall clock, so only a real sleep longer than 500 ms opens
        // it again; idling the looper would not.
        Thread.sleep(600);
        undo.performClick();
        // This undo removes the paint stroke itself, and the redo after the next pause restores
        // it.
        assertTrue(!flattened(drawn(view), y));
        Thread.sleep(600);
        redo.performClick();
        assertTrue(flattened(drawn(view), y));
    }

    @Test
    public void withoutASourceBitmapTheScreenClosesWithoutAResult() {
        // The pending bitmap is static, so null also clears any bitmap an earlier test left
        // behind.
        MosaicActivity.setPendingBitmap(null);
        MosaicActivity a = Robolectric.buildActivity(MosaicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MosaicActivity.class)).setup().get();
        // With no source the screen finishes during setup, and neither a result path nor the
        // broadcast is produced.
        assertTrue(a.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(a).getString("mosaic_result_file_path", null));
        assertTrue(!broadcastSent());
    }
}
