/*
 * Exercises the crop screen, which takes its bitmap through a static setter and the photo's path
 * through an intent extra. There are three cases: a 16:9 crop whose saved JPEG must match the crop
 * frame's rounded size and hold only the photo's colour; a save started just before the activity
 * is paused, stopped and resumed, which must still return its path; and a missing bitmap, which
 * must close the screen with an error toast and no result. In the two saving cases the path in the
 * result intent's data must equal the one stored under the shared preference key.
 */
package com.telvivo.photolib.collage.clipimg.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    // What PuzzleActivity.openCropPage hands over: the bitmap through the static setter, the path
    // as an extra.
    private CropImageActivity start(Bitmap source) {
        // The bitmap must be set before buildActivity, since the null case shows the screen
        // decides during setup whether it can go on.
        CropImageActivity.setSourceBitmap(source);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("input_path", "/storage/emulated/0/DCIM/photo.jpg");
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // 400 ms of looper time lets the work the screen posts during setup run before the test
        // clicks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    /**
     * Up to 200 rounds of a 20 ms real sleep followed by running the main-looper tasks that are
     * due; it returns without failing on timeout, leaving the result assertions to report it.
     */
    private static void waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSixteenByNineCropWritesAJpegOfOnlyThePhotoAndReturnsItsPath() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 30, 30));
        CropImageActivity activity = start(source);

        activity.findViewById(ViewIds.ratio_16_9_button).performClick();
        // The frame is copied after the ratio button so that it has the 16:9 shape; the saved JPEG
        // must have its rounded width and height.
        RectF frame = new RectF(((CropView) activity.findViewById(ViewIds.crop_view)).getCropRect());
        activity.findViewById(ViewIds.confirm_button).performClick();
        waitForFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getData().toString();
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("image_crop_result_file_path", null));
        File file = new File(path);
        assertTrue(file.getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG whatever its name
            // says.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(file)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(Math.round(frame.width()), saved.getWidth());
        assertEquals(Math.round(frame.height()), saved.getHeight());
        // 16/9 ≈ 1.778; the 0.02 margin absorbs the rounding of both sides to whole pixels.
        assertEquals(16 / 9f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        // Only the photo: no frame lines, handles or loading ring of the crop screen.
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int c = saved.getPixel(x, y);
                // A tolerance of 12 per channel absorbs JPEG artefacts around (200, 30, 30); the
                // message names the first failing pixel and its ARGB hex.
                assertTrue(x + "," + y + " " + Integer.toHexString(c), Math.abs(Color.red(c) - 200) < 12
                        && Math.abs(Color.green(c) - 30) < 12 && Math.abs(Color.blue(c) - 30) < 12);
            }
        }
    }

    @Test
    public void aSaveRunningWhileTheUserSwitchesAwayStillReturnsItsPath() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 30, 30));
        CropImageActivity.setSourceBitmap(source);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("input_path", "/storage/emulated/0/DCIM/photo.jpg");
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        CropImageActivity activity = controller.get();

        activity.findViewById(ViewIds.confirm_button).performClick();
        // The pause and stop come straight after the confirm click, so the save is still pending
        // while the screen is in the background.
        controller.pause().stop();
        // restart, start and resume bring back the same instance, so the activity reference taken
        // above still gives the result.
        controller.restart().start().resume();
        waitForFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getData().toString();
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("image_crop_result_file_path", null));
        // A non-empty file shows the save completed rather than only reporting a path.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void withoutABitmapTheScreenClosesWithTheCropError() {
        CropImageActivity activity = start(null);
        assertTrue(activity.isFinishing());
        // The screen finishes during setup itself, so no waiting is needed before the toast and
        // the missing result intent are checked.
        assertEquals("The picture could not be cropped", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
