package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.image.singleselector.ShareActivity;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.puzzle.StickerTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    // The blank canvas PhotoCanvasActivity opens for its "WhatsApp Story" preset.
    public static Intent blankCanvasIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("isBlank", true);
        intent.putExtra("ratio", 0.5625f);
        intent.putExtra("flag", "WhatsApp Story");
        intent.putExtra("isPro", false);
        intent.putExtra("isFromMyDesign", false);
        intent.putExtra("custom_size_width", 1080f);
        intent.putExtra("custom_size_height", 1920f);
        intent.putExtra("isFromCustom", true);
        intent.putExtra("isRecovering", false);
        return intent;
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes the photo to the editor's cache and hands it on as the gallery picker's broadcast does (mode 0: add). */
    public static File pickPhoto(PuzzleActivity activity, String name, Bitmap bitmap) throws Exception {
        return pickPhoto(activity, name, bitmap, 0);
    }

    /** The same, for the picker's other modes (1: the background). */
    public static File pickPhoto(PuzzleActivity activity, String name, Bitmap bitmap, int mode) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent("receiver_change_picture");
        picked.setPackage(activity.getPackageName());
        picked.putExtra("path", photo.getAbsolutePath());
        picked.putExtra("mode", mode);
        activity.sendBroadcast(picked);
        return photo;
    }

    /** A finger's tap on the middle of the view where it shows in the window (the view on top there gets it). */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        assertTrue(view + " does not show", view.isShown() && view.getWidth() > 0 && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper for millis and draws the window, as a device draws a frame (scrolls advance in draw). */
    public static void frame(android.app.Activity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger drags from (x, y) in the window by (dx, dy) and rests there before it lifts, so nothing flings on. */
    public static void drag(View window, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 13; i++) {
            float part = Math.min(i, 10) / 10f;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * part, y + dy * part, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Swipes the scrolling row that holds the view with a finger, a frame after each swipe, until the view shows whole in it. */
    public static View swipedTo(View view) {
        View row = view;
        while (!(row instanceof android.widget.HorizontalScrollView)) {
            assertTrue(view + " is in no scrolling row", row.getParent() instanceof View);
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        int[] in = new int[2];
        for (int i = 0; i < 30; i++) {
            view.getLocationInWindow(at);
            row.getLocationInWindow(in);
            if (at[0] >= in[0] && at[0] + view.getWidth() <= in[0] + row.getWidth()) {
                break;
            }
            drag(row.getRootView(), in[0] + row.getWidth() / 2f, in[1] + row.getHeight() / 2f, at[0] < in[0] ? 150 : -150, 0);
            frame(row);
        }
        return view;
    }

    /** Idles the main looper and draws the window into a bitmap, as a device draws a frame. */
    public static void frame(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = view.getRootView();
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The next activity the editor starts (the share screen after an export), waiting up to tries x 100 ms; null if none. */
    public static Intent nextStarted(PuzzleActivity activity, int tries) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < tries && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void aPickedPhotoOnABlankCanvasIsSavedAsPngAndShared() throws Exception {
        ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, blankCanvasIntent()).setup().get();
        frame(activity, 600);
        assertFalse(activity.isFinishing());

        // A red photo picked in the gallery reaches the editor as the picker's broadcast.
        pickPhoto(activity, "picked.png", solid(300, 300, Color.RED));
        frame(activity, 1200);
        assertNotNull(activity.newSticker);

        // With the photo chosen, its bar's Align opens its panel; Save shows in the tool row without a swipe, uncovered.
        for (androidx.fragment.app.Fragment bar : activity.getSupportFragmentManager().getFragments()) {
            if (bar instanceof com.telvivo.photolib.collage.chosen.ImageToolsFragment) {
                tap(bar.getView().findViewById(ViewIds.v5));
            }
        }
        frame(activity, 300);
        tap(activity.findViewById(ViewIds.pz_save_button));
        frame(activity, 100);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.pz_save_panel).getVisibility());
        // PNG, export: the image is written and the share screen opens on it.
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent share = nextStarted(activity, 100);
        assertNotNull("no share screen started", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("extra_output").endsWith(".png"));
        // On Q+ the image goes through the media store into DCIM/PosterMaker.
        assertEquals("DCIM/PosterMaker", media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0).getAsString("relative_path"));
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media_1").getPath());
        assertNotNull(saved);
        int redPixels = 0;
        int whitePixels = 0;
        for (int y = 0; y < saved.getHeight(); y += 4) {
            for (int x = 0; x < saved.getWidth(); x += 4) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) redPixels++;
                if (Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) whitePixels++;
            }
        }
        assertTrue("the photo is not in the saved image", redPixels > 0);
        assertTrue("the blank canvas is not in the saved image", whitePixels > 0);
    }

    /**
     * The blank canvas ShowTemplateActivity opens for a size preset (its flag and ratio, not a custom size) takes the
     * preset's shape; the JPEG format writes it to the album as a JPEG and shares it.
     */
    @Test
    public void aPresetBlankCanvasIsSavedAsJpegInItsShape() throws Exception {
        ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("isBlank", true);
        intent.putExtra("isPro", false);
        intent.putExtra("ratio", 1.7777778f);
        intent.putExtra("flag", "YouTube Thumbnail");
        intent.putExtra("custom_size_width", 1280f);
        intent.putExtra("custom_size_height", 720f);
        intent.putExtra("isFromMyDesign", false);
        intent.putExtra("position", 0);
        intent.putExtra("isRecovering", false);
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_jpg_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent share = nextStarted(activity, 100);
        assertNotNull("no share screen started", share);
        assertTrue(share.getStringExtra("extra_output").endsWith(".jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(activity.getCacheDir(), "media_1").toPath());
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(16 / 9f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 240);
    }

    /**
     * At 411x891 a photo picked into a blank poster comes chosen with its handle box drawn round it
     * where the photo shows: the box's blue frame (#1359F1) lies on the photo's edges, not above them.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPickedPhotosHandleBoxIsDrawnRoundThePhoto() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, blankCanvasIntent()).setup().get();
        frame(activity, 600);
        pickPhoto(activity, "picked.png", solid(300, 300, Color.RED));
        frame(activity, 1200);
        View decor = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(window));
        // The first and last rows of the canvas area where the photo's red and the frame's blue show.
        View canvas = activity.findViewById(ViewIds.zoom_group);
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        int[] red = {Integer.MAX_VALUE, -1};
        int[] blue = {Integer.MAX_VALUE, -1};
        for (int y = at[1]; y < at[1] + canvas.getHeight(); y++) {
            for (int x = 0; x < window.getWidth(); x++) {
                int[] rows = window.getPixel(x, y) == Color.RED ? red : window.getPixel(x, y) == 0xFF1359F1 ? blue : null;
                if (rows != null) {
                    rows[0] = Math.min(rows[0], y);
                    rows[1] = Math.max(rows[1], y);
                }
            }
        }
        assertTrue("the photo does not show", red[1] > red[0]);
        assertTrue("photo rows " + red[0] + "-" + red[1] + ", box rows " + blue[0] + "-" + blue[1], blue[0] < red[0] && blue[1] > red[1]);
        assertEquals(red[0] + red[1], blue[0] + blue[1], 4);
    }

    /** The title style of the text panel puts a bold "Add title" text sticker on the canvas. */
    @Test
    public void theTitleStyleOfTheTextPanelAddsABoldTitleToTheCanvas() {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, blankCanvasIntent()).setup().get();
        // The panels are added 200 ms after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The panel keeps redrawing frame after frame, so the looper is not run to idle here.
        activity.findViewById(ViewIds.pz_add_text_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleSecondTab).performClick();

        StickerTextView title = activity.currentTextView;
        assertNotNull(title);
        assertEquals("Add title", title.getText());
        assertTrue(title.getIsBold());
        assertTrue(activity.allViews.contains(title));
        assertSame(activity.canvasLayout, title.getParent());
    }
}
