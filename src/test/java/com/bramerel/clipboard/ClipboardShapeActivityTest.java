/*
 * Tests ClipboardShapeActivity under Robolectric. Each test hands the activity its bitmaps through
 * static setters before building it, because that static state persists from one test to the next.
 * The tests press apply or save, poll until the activity finishes, and then read the saved file
 * through the path stored in default SharedPreferences. The no-source case instead checks that the
 * activity closes during setup and shows a toast.
 */
package com.bramerel.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;


import com.brinelin.imageeditlibrary.ClipboardShapeView;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shape screen of a photo sticker, started as ClipboardActivity's shape tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardShapeActivityTest {

    /**
     * The position given here is expected back under "image_shape_select_position" after apply, so
     * a test can check it by passing a distinctive value such as 3.
     */
    private static Intent shapeIntent(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipboardShapeActivity.class);
        intent.putExtra("select_position", position);
        return intent;
    }

    /** Waits for the save task (a background thread) and its result on the main looper. */
    private static void waitFor(ClipboardShapeActivity activity) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 s in all. The sleep lets the
        // background save run, and idling the main looper delivers what it posts. A timeout ends
        // silently, and the caller's isFinishing assertion reports it.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void applyWritesTheSourceAsResultAndCloses() throws Exception {
        // The source is solid red and the blank solid white, both 60x40, so a red pixel in the
        // output shows that it came from the source and not the blank.
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap blank = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Both setters run before buildActivity so the bitmaps are in place when setup creates the
        // activity.
        ClipboardShapeActivity.setBlankBitmap(blank);
        ClipboardShapeActivity.setSourceBitmap(source);

        // Position 3 is passed so that the final assertion can tell a stored value from the -1
        // default.
        ClipboardShapeActivity activity = Robolectric.buildActivity(ClipboardShapeActivity.class, shapeIntent(3)).setup().get();
        activity.findViewById(ClipboardShapeView.applyButton).performClick();
        waitFor(activity);

        assertTrue(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String path = prefs.getString("clipboard_shape_result_file_path", null);
        assertNotNull(path);
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image keeps the source's 60x40 size, and its centre pixel (30,20) is still
        // red.
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(30, 20));
        assertEquals(3, prefs.getInt("image_shape_select_position", -1));
    }

    @Test
    public void withoutSourceBitmapItClosesWithAToast() {
        // Clearing the static source also stops a bitmap set by another test from reaching this
        // one.
        ClipboardShapeActivity.setSourceBitmap(null);
        ClipboardShapeActivity activity = Robolectric.buildActivity(ClipboardShapeActivity.class, shapeIntent(0)).setup().get();
        assertTrue(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** Save after the shape has been drawn a few times keeps the photo filling the shape. */
    @Test
    public void saveKeepsThePhotoFillingTheShape() throws Exception {
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap blank = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ClipboardShapeActivity.setBlankBitmap(blank);
        ClipboardShapeActivity.setSourceBitmap(source);

        // visible() attaches the window so that the ten frames from EditImageActivityTest.frames
        // run before saving.
        ClipboardShapeActivity activity = Robolectric.buildActivity(ClipboardShapeActivity.class, shapeIntent(0)).setup().visible().get();
        EditImageActivityTest.frames(activity, 10);
        activity.findViewById(ClipboardShapeView.saveButton).performClick();
        waitFor(activity);

        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(PreferenceManager.getDefaultSharedPreferences(activity).getString("clipboard_shape_result_file_path", null));
        // Fully opaque pixels count as the shape, and only exact Color.RED pixels count as red.
        int shape = 0, red = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                if (Color.alpha(saved.getPixel(x, y)) == 255) shape++;
                if (saved.getPixel(x, y) == Color.RED) red++;
            }
        }
        // With integer division on 60x40: the shape must exceed 2400/4 = 600 pixels, and red must
        // exceed 90%; for example, 1000 shape pixels need more than 900 red ones.
        assertTrue("shape pixels " + shape, shape > saved.getWidth() * saved.getHeight() / 4);
        assertTrue("red " + red + " of " + shape, red > shape * 9 / 10);
    }
}
