/*
 * Runs the background crop screen under Robolectric on a 300×300 blue PNG written to the app's
 * external files folder, with a 1000×1600 canvas size, and checks that pressing crop finishes the
 * screen and stores the saved image's path in default shared preferences. The crop frame and the
 * photo's on-screen scale are read before the click, so that the saved image's size can be
 * compared with the frame converted into photo pixels. A polling helper mixes short real sleeps
 * with main-looper time, because the crop view only appears, and the screen only finishes, after
 * both have passed.
 */
package com.telvivo.photolib.collage.clipimg.bgcrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.base.common.imagezoom.ImageViewTouch;
import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroupCropImageActivityTest {

    /**
     * Polls up to 250 rounds, each a 20 ms real sleep followed by 50 ms of main-looper time, and
     * stops as soon as done returns true; on timeout it returns without failing, so the assertions
     * after each call report a screen that never got there.
     */
    private static void idleUntil(Activity activity, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void cropsTheBackgroundToTheCanvasRatioAndStoresItsPath() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "background.png");
        Bitmap source = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // What PuzzleActivity sends for a background photo: its path and the canvas size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroupCropImageActivity.class);
        // The four extras carry the photo path, the canvas width and height in pixels, and a flag
        // set to false.
        intent.putExtra("extra_file_path", photo.getAbsolutePath());
        intent.putExtra("extra_area_width", 1000);
        intent.putExtra("extra_area_height", 1600);
        intent.putExtra("extra_from_frame", false);
        BackgroupCropImageActivity activity =
                Robolectric.buildActivity(BackgroupCropImageActivity.class, intent).setup().get();
        // The crop view turns visible only once the photo is loaded, so the frame and matrix below
        // are read after that.
        idleUntil(activity, () -> activity.findViewById(ViewIds.cropView).getVisibility() == android.view.View.VISIBLE);

        // The frame the screen shows, in view pixels, and the photo's scale on screen.
        RectF frame = new RectF(((BackgroupCropImageView) activity.findViewById(ViewIds.cropView)).getCropRect());
        float[] values = new float[9];
        ((ImageViewTouch) activity.findViewById(ViewIds.imageViewTouch)).getImageViewMatrix().getValues(values);
        // MSCALE_X is the view-pixels-per-photo-pixel factor, so a frame length divided by it
        // gives photo pixels: a 500×800 frame at scale 2 covers 250×400 of the photo.
        float scale = values[Matrix.MSCALE_X];
        activity.findViewById(ViewIds.cropButton).performClick();
        idleUntil(activity, activity::isFinishing);

        assertTrue(activity.isFinishing());
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("final_crop_image_path", null);
        assertNotNull(path);
        assertTrue(path.endsWith("cropimage.jpg"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The frame and the framed part of the photo (in photo pixels) have the canvas's 0.625
        // ratio, within a pixel.
        assertEquals(0.625f * frame.height(), frame.width(), 1f);
        assertEquals(frame.width() / scale, saved.getWidth(), 1.5f);
        assertEquals(frame.height() / scale, saved.getHeight(), 1.5f);
        assertEquals(0.625f * saved.getHeight(), saved.getWidth(), 1f);
        // Only a threshold is checked, because the saved file is a JPEG and its blue can drift a
        // little from 255.
        assertTrue(Color.blue(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 200);
    }
}
