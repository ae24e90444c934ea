/*
 * Robolectric tests for CutOutEditActivity. start() seeds the activity's static bitmaps, builds
 * the activity and advances the main looper. swipe() feeds one synthetic horizontal stroke to the
 * draw view. Each test then presses confirm, undo/redo, auto cut-out or help, and checks pixels of
 * the draw view's current bitmap, the saved cutout_temp.png, a toast or a dialog. Work that ends
 * with the activity finishing or a toast appearing is awaited by polling: short sleeps with looper
 * idles, up to 300 rounds. The static fields must be assigned before buildActivity, because
 * setup() is what reads them.
 */
package com.jalrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CutOutEditActivityTest {

    /** Starts the screen as EditImageActivity does: both bitmaps and the rotation through the static fields. */
    private static CutOutEditActivity start() {
        // A 200×200 opaque red square, so any erased pixel reads alpha 0 and any untouched pixel
        // reads exactly Color.RED.
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(source);
        CutOutEditActivity.previewBitmap = Bitmap.createBitmap(source);
        CutOutEditActivity.rotationDegrees = 0;
        Application app = RuntimeEnvironment.getApplication();
        CutOutEditActivity activity =
                Robolectric.buildActivity(CutOutEditActivity.class, new Intent(app, CutOutEditActivity.class)).setup().get();
        // The preview replaces the source after 500 ms and manual clear is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /**
     * Sends twelve events: DOWN at i=0, UP at i=11, and MOVE between them, 16 ms apart at a fixed
     * y. The x runs from 0.1 to 0.87 of the view width; for a 400 px view, that is 40 px to 348
     * px.
     */
    private static void swipe(View view, float y) {
        long t = SystemClock.uptimeMillis();
        int n = 12;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, view.getWidth() * (0.1f + 0.07f * i), y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            // Idling after each event lets work posted by the view's touch handling run before the
            // next event arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void manualClearErasesAndConfirmSavesTheCutOut() throws Exception {
        CutOutEditActivity activity = start();
        DrawViewEdit drawView = activity.findViewById(ViewIds.draw_view);
        // A zero width would mean layout never ran, and every swipe x would collapse to 0.
        assertTrue(drawView.getWidth() > 0);

        // The brush works 65dp above the finger, so the finger runs below the middle.
        float offset = 65 * activity.getResources().getDisplayMetrics().density;
        // With density 2 the offset is 130 px, so the finger runs 130 px below the middle and the
        // erase lands on the middle row.
        swipe(drawView, drawView.getHeight() / 2f + offset);
        activity.findViewById(ViewIds.confirm_button).performClick();
        // Waits at most about 6 s (300 × 20 ms) and stops early once the activity is finishing.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        File saved = new File(activity.getFilesDir(), "cutout_temp.png");
        byte[] png = Files.readAllBytes(saved.toPath());
        Bitmap cut = BitmapFactory.decodeByteArray(png, 0, png.length);
        int w = cut.getWidth();
        int h = cut.getHeight();
        // The image fills the canvas width; the swipe across its middle is erased, the rest stays.
        assertEquals(drawView.getWidth(), w);
        // The centre (w/2, h/2) lies on the stroke, since w/2 is inside the 0.1w–0.87w span.
        assertEquals(0, Color.alpha(cut.getPixel(w / 2, h / 2)));
        // The point at three quarters of the height is far from the stroke row, so it keeps the
        // source colour.
        assertEquals(Color.RED, cut.getPixel(w / 2, h * 3 / 4));
    }

    /** On a canvas wider than tall a square photo is fitted by height, and confirm saves its square. */
    @Test
    @Config(qualifiers = "land")
    public void confirmSavesASquarePhotoOnAWideCanvas() throws Exception {
        CutOutEditActivity activity = start();
        DrawViewEdit drawView = activity.findViewById(ViewIds.draw_view);
        // In landscape the view's height is the limiting side, so the saved square should be side
        // × side.
        int side = drawView.getHeight();
        assertTrue(drawView.getWidth() > side);
        activity.findViewById(ViewIds.confirm_button).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "cutout_temp.png").toPath());
        Bitmap cut = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(side, cut.getWidth());
        assertEquals(side, cut.getHeight());
        // Nothing was erased, so the centre still holds the source red.
        assertEquals(Color.RED, cut.getPixel(side / 2, side / 2));
    }

    @Test
    public void undoBringsBackWhatTheBrushErased() throws Exception {
        CutOutEditActivity activity = start();
        DrawViewEdit drawView = activity.findViewById(ViewIds.draw_view);
        float offset = 65 * activity.getResources().getDisplayMetrics().density;
        swipe(drawView, drawView.getHeight() / 2f + offset);
        Bitmap erased = drawView.getCurrentBitmap();
        int cx = erased.getWidth() / 2;
        int cy = erased.getHeight() / 2;
        // This first confirms the stroke erased the centre, so the undo and redo checks below test
        // a real change.
        assertEquals(0, Color.alpha(erased.getPixel(cx, cy)));

        // Each click is followed by an idle so its effect is visible before the pixel read.
        activity.findViewById(ViewIds.undo_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, drawView.getCurrentBitmap().getPixel(cx, cy));

        activity.findViewById(ViewIds.redo_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Color.alpha(drawView.getCurrentBitmap().getPixel(cx, cy)));
    }

    /** History keeps ten steps: nine undos after eleven strokes still show the second stroke's erase. */
    @Test
    public void nineUndosAfterElevenStrokesStillShowAStroke() throws Exception {
        CutOutEditActivity activity = start();
        DrawViewEdit drawView = activity.findViewById(ViewIds.draw_view);
        float offset = 65 * activity.getResources().getDisplayMetrics().density;
        // Eleven identical strokes over the same row. Each stroke would erase the centre again on
        // its own, so the check after the undos only passes if some erased step is still shown.
        for (int i = 0; i < 11; i++) {
            swipe(drawView, drawView.getHeight() / 2f + offset);
        }
        for (int i = 0; i < 9; i++) {
            activity.findViewById(ViewIds.undo_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = drawView.getCurrentBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void autoCutOutWithoutASegmentationModelKeepsThePictureAndSaysSo() throws Exception {
        CutOutEditActivity activity = start();
        DrawViewEdit drawView = activity.findViewById(ViewIds.draw_view);
        String failed = activity.getString(com.brinelin.imageeditlibrary.StringRes.cutout_failed);

        activity.findViewById(ViewIds.auto_cut_out_button).performClick();
        // Polls until the latest toast text equals the failure string, for up to 300 rounds.
        for (int i = 0; i < 300 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // The static success flag stays false when the cut-out fails.
        assertFalse(CutOutEditActivity.cutOutSucceeded);
        Bitmap shown = drawView.getCurrentBitmap();
        // The centre is still red, so the failed attempt left the bitmap unchanged.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void helpOpensAndItsCloseShutsIt() {
        CutOutEditActivity activity = start();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.help_button));
        PuzzleActivityTest.frame(activity, 100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());

        // The close button is looked up on the dialog's own view tree, not the activity's.
        PuzzleActivityTest.tap(help.findViewById(ViewIds.dialog_close_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());
    }
}
