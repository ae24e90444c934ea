/*
 * Exercises MappingActivity, the doodle screen, under Robolectric. start() hands a 200×200 white
 * source to the static setSourceBitmap, then sets the activity up. line() computes a level row of
 * points across the canvas middle from the view's current size. stroke() replays those points as
 * one touch gesture, advancing the main looper one 16 ms frame per event. Assertions read either
 * MyView's getOutputBitmap() or, after a save, the PNG in the files dir, the path kept in default
 * preferences and the finish broadcast.
 */
package com.example.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.brinelin.imageeditlibrary.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MappingActivityTest {

    /** Starts the screen the way CropToolFragment does: the source through the static setter, then the Intent. */
    private MappingActivity start() {
        // The setter runs before buildActivity(...).setup(), which creates the activity, so the
        // static source is in place when the screen starts.
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        MappingActivity.setSourceBitmap(source);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MappingActivity> controller =
                Robolectric.buildActivity(MappingActivity.class, new Intent(app, MappingActivity.class)).setup();
        // Runs the work setup() left queued on the main looper, so the canvas has a non-zero size
        // before line() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Sends the points as one gesture. The first is ACTION_DOWN, the last ACTION_UP and the rest
     * ACTION_MOVE, all sharing downTime t with event times 16 ms apart. A single point would send
     * only DOWN, two points DOWN then UP.
     */
    private static void stroke(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The coordinates are in the view's own space, since the event goes straight to
            // dispatchTouchEvent. recycle() hands the event back to the pool once it is
            // dispatched.
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            // A frame passes between two events, as under a finger.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each pass so that
     * work posted there runs. It returns quietly on timeout, leaving the caller's assert to fail.
     */
    private static void waitUntilFinishing(MappingActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A level line across the canvas's middle, as laid out after the last tap. */
    private static float[][] line(View view) {
        // One idle frame first lets layout settle after the last tap, so getWidth and getHeight
        // are current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        float y = view.getHeight() / 2f;
        float[][] points = new float[12][];
        for (int i = 0; i < points.length; i++) {
            // Twelve x values from 20% to 75% of the width (0.2 + 0.05×11 = 0.75), all on the
            // middle row. On a 1000-px-wide view they run from x 200 to 750, 50 px apart.
            points[i] = new float[] {view.getWidth() * (0.2f + 0.05f * i), y};
        }
        return points;
    }

    @Test
    public void penStrokeInRedIsSavedToDoodlePngAndAnnounced() throws Exception {
        MappingActivity activity = start();
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        assertTrue(doodle.getWidth() > 0);

        PuzzleActivityTest.tap(activity.findViewById(ViewIds.mode_custom));
        PuzzleActivityTest.frame(activity, 16);
        // Swatch 4 of the colour strip is #a91718; it shows red on screen under the pen's tools.
        RecyclerView colors = activity.findViewById(ViewIds.color_recycler);
        View swatch = colors.findViewHolderForAdapterPosition(4).itemView;
        // Renders the whole window and samples the swatch's centre in window coordinates.
        // getLocationInWindow gives the swatch's top-left, and half its width and height is added
        // to reach the centre.
        Bitmap screen = ClipboardActivityTest.draw(activity.getWindow().getDecorView());
        int[] at = new int[2];
        swatch.getLocationInWindow(at);
        assertEquals(0xFFA91718, screen.getPixel(at[0] + swatch.getWidth() / 2, at[1] + swatch.getHeight() / 2));
        PuzzleActivityTest.tap(swatch);
        PuzzleActivityTest.frame(activity, 16);

        stroke(doodle, line(doodle));
        // The save is not done when the click returns, so the test polls until the activity
        // finishes.
        activity.findViewById(ViewIds.save_confirm).performClick();
        waitUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        // The saved file's absolute path is kept under doodle_result_file_path in default
        // preferences, and it must be files/doodle.png.
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("doodle_result_file_path", null);
        assertEquals(new File(activity.getFilesDir(), "doodle.png").getAbsolutePath(), path);
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The width is 200, the source's width, so x 0..199 and row 100 below address the
        // picture's own pixels.
        assertEquals(200, saved.getWidth());
        // The stroke crosses the middle row of the image; the corner stays empty.
        int red = 0;
        for (int x = 0; x < 200; x++) {
            int p = saved.getPixel(x, 100);
            // A pixel counts as red when alpha is above 200, red above 0x90 and green below 0x40.
            // That band admits #a91718 (red 0xa9, green 0x17). More than 40 such pixels on the row
            // show the stroke crossed it.
            if (Color.alpha(p) > 200 && Color.red(p) > 0x90 && Color.green(p) < 0x40) {
                red++;
            }
        }
        assertTrue("red pixels on the middle row: " + red, red > 40);
        // (5,5) must be fully transparent: the saved image holds the strokes without the white
        // source under them.
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)));

        Application app = RuntimeEnvironment.getApplication();
        boolean sent = false;
        // Only a broadcast that carries both the action and this app's package counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "finish_doodle_view".equals(i.getAction()) && app.getPackageName().equals(i.getPackage());
        }
        assertTrue(sent);
    }

    /** A write that fails (a folder stands where doodle.png goes) keeps the screen and its stroke, and says so. */
    @Test
    public void aFailedSaveStaysOnTheScreenAndSaysSo() throws Exception {
        MappingActivity activity = start();
        // assertTrue makes sure the folder really was created, or the save would not fail and the
        // test would check nothing.
        assertTrue(new File(activity.getFilesDir(), "doodle.png").mkdirs());
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        activity.findViewById(ViewIds.mode_custom).performClick();
        stroke(doodle, line(doodle));
        activity.findViewById(ViewIds.save_confirm).performClick();
        View loading = activity.findViewById(ViewIds.loading_view);
        // Stops when the loading view hides or the activity finishes, for at most 200 × 20 ms.
        // Either way, the asserts below decide the outcome.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(activity.getString(com.brinelin.imageeditlibrary.StringRes.save_failed), ShadowToast.getTextOfLatestToast());
        // On failure no path is stored, so the preference stays absent and reads as the null
        // default.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(activity).getString("doodle_result_file_path", null));
        // (100,100) is on the stroke, so a visible pixel there shows the canvas still holds the
        // drawing.
        assertNotEquals(0, Color.alpha(doodle.getOutputBitmap().getPixel(100, 100)));
    }

    /** Touch-down hides the bottom bar; the picture stays put, so a level stroke lies on the finger's row from end to end. */
    @Test
    public void aLevelStrokeLandsUnderTheFinger() throws Exception {
        MappingActivity activity = start();
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        activity.findViewById(ViewIds.mode_custom).performClick();
        // The picture is centred in the canvas: its middle row, 100, lies under the canvas's middle.
        stroke(doodle, line(doodle));

        Bitmap out = doodle.getOutputBitmap();
        // The stroke's 20% and 75% ends on a 200-px picture are x 40 and 150. Each is pulled 8 px
        // inward, giving first 48 and last 142, so both points fall inside the stroke and clear of
        // its ends.
        int first = (int) (200 * 0.2f + 8);
        int last = (int) (200 * 0.75f - 8);
        for (int x : new int[] {first, 100, last}) {
            assertNotEquals("stroke at x " + x, 0, Color.alpha(out.getPixel(x, 100)));
            // Row 90, 10 px above, must stay empty. A stroke drawn shifted off the finger's row
            // would show there.
            assertEquals("above the stroke at x " + x, 0, Color.alpha(out.getPixel(x, 90)));
        }
    }

    @Test
    public void undoRemovesTheStrokeAndRedoBringsItBack() throws Exception {
        MappingActivity activity = start();
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        activity.findViewById(ViewIds.mode_custom).performClick();
        stroke(doodle, line(doodle));
        // Copied so that the drawn pixels survive the undo below, whatever getOutputBitmap()
        // returns afterwards.
        Bitmap drawn = doodle.getOutputBitmap().copy(Bitmap.Config.ARGB_8888, false);

        activity.findViewById(ViewIds.undo).performClick();
        // Lets any redraw that undo posted run before the pixel is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Color.alpha(doodle.getOutputBitmap().getPixel(100, 100)));

        activity.findViewById(ViewIds.redo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Guards the comparison below: the copy must hold the stroke, or two equal pixels would
        // prove nothing.
        assertNotEquals(0, Color.alpha(drawn.getPixel(100, 100)));
        assertEquals(drawn.getPixel(100, 100), doodle.getOutputBitmap().getPixel(100, 100));
    }

    /** The opacity bar at 30%: the next stroke is 30% opaque. */
    @Test
    public void aThirtyPercentStrokeIsThirtyPercentOpaque() throws Exception {
        MappingActivity activity = start();
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        activity.findViewById(ViewIds.mode_custom).performClick();
        SeekBar opacity = activity.findViewById(ViewIds.brush_opacity_seek_bar);
        // Progress is set relative to getMax(), so it means 30% whatever the bar's range. With a
        // max of 100 it is 30.
        opacity.setProgress(Math.round(opacity.getMax() * 0.3f));
        stroke(doodle, line(doodle));

        // 0.3 × 255 = 76.5. A tolerance of 3 for rounding lets alpha 74 to 79 pass.
        assertEquals(0.3f * 255, Color.alpha(doodle.getOutputBitmap().getPixel(100, 100)), 3);
    }

    @Test
    public void eraserClearsTheStrokeWhereItPasses() throws Exception {
        MappingActivity activity = start();
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        activity.findViewById(ViewIds.mode_custom).performClick();
        stroke(doodle, line(doodle));
        assertNotEquals(0, Color.alpha(doodle.getOutputBitmap().getPixel(100, 100)));

        // The eraser (tool mode 2) sits on the tab the layout names tab_effect.
        activity.findViewById(ViewIds.tab_effect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // A vertical eraser stroke down the centre column, from 30% to 70% of the height, crosses
        // the level line at the picture's (100,100).
        float x = doodle.getWidth() / 2f;
        stroke(doodle, new float[][] {{x, doodle.getHeight() * 0.3f}, {x, doodle.getHeight() * 0.4f},
                {x, doodle.getHeight() * 0.5f}, {x, doodle.getHeight() * 0.6f}, {x, doodle.getHeight() * 0.7f}});

        Bitmap out = doodle.getOutputBitmap();
        assertEquals(0, Color.alpha(out.getPixel(100, 100)));
        // (60,100) lies on the line but away from the eraser's column, so the stroke must survive
        // there.
        assertNotEquals(0, Color.alpha(out.getPixel(60, 100)));
    }

    /** The eraser hides the size toggle; its word Size goes with it and comes back with the brush. */
    @Test
    public void theSizeWordHidesWithItsToggle() throws Exception {
        MappingActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.tab_effect));
        PuzzleActivityTest.frame(activity, 16);
        // Checked on the decor view through SyveLorActivityTest.wordShows. The word must not show
        // while the eraser tab is open.
        assertTrue("a word Size shows with no control", !com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(decor, "Size"));

        PuzzleActivityTest.tap(activity.findViewById(ViewIds.tab_brush));
        PuzzleActivityTest.frame(activity, 16);
        // isShown also needs every ancestor to be visible, so these checks fail if the brush panel
        // is hidden as a whole.
        assertTrue(activity.findViewById(ViewIds.toggle_options).isShown());
        assertTrue(activity.findViewById(ViewIds.size_panel).isShown());
    }

    @Test
    public void stickerBrushStampsItsPicturesAlongTheStroke() throws Exception {
        MappingActivity activity = start();
        activity.findViewById(ViewIds.tab_sticker_text).performClick();
        RecyclerView stickers = activity.findViewById(ViewIds.sticker_recycler);
        // A 2000×100 layout is forced so that the first sticker's holder exists to be clicked.
        stickers.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 2000, 100);
        shadowOf(Looper.getMainLooper()).idle();
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyView doodle = activity.findViewById(ViewIds.doodle_view);
        // 7 is the toolMode the sticker pick sets.
        assertEquals(7, doodle.toolMode);
        stroke(doodle, line(doodle));

        Bitmap out = doodle.getOutputBitmap();
        int stamped = 0;
        for (int x = 0; x < out.getWidth(); x++) {
            // Only alpha is counted, not colour. More than 20 covered pixels on row 100 show
            // stamps along the stroke, while (100,10), far above, stays clear.
            stamped += Color.alpha(out.getPixel(x, 100)) > 0 ? 1 : 0;
        }
        assertTrue("stamped pixels on the stroke's row: " + stamped, stamped > 20);
        assertEquals(0, Color.alpha(out.getPixel(100, 10)));
    }
}
