/*
 * Robolectric tests of the screen that turns a picked photo into a canvas size. The photo's path
 * arrives in the "filePath" extra, and a spinner chooses between the photo's own size, fixed
 * presets and a typed custom size. Confirming launches PuzzleActivity with a blank canvas, a ratio
 * and a pixel width and height. A photo that cannot be read closes the screen during onCreate and
 * shows a toast.
 */
package com.telvivo.photolib.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoCanvasActivityTest {

    // What CanvasSizeFragment and AlbumPickFragment send: the picked photo's path.
    private PhotoCanvasActivity start(String path) {
        // start() idles after setup so that work posted during creation, such as the photo decode
        // and the spinner callbacks, has run before the test looks at the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCanvasActivity.class);
        intent.putExtra("filePath", path);
        PhotoCanvasActivity activity = Robolectric.buildActivity(PhotoCanvasActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aPresetOpensABlankCanvasOfItsSize() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        // A 400 x 200 PNG written to external files gives a known original size, with a ratio of
        // 400 / 200 = 2.0.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoCanvasActivity activity = start(photo.getAbsolutePath());

        // Original: the photo's own size and ratio.
        activity.findViewById(ViewIds.tvConfirm).performClick();
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertTrue(puzzle.getBooleanExtra("isBlank", false));
        assertEquals(2.0f, puzzle.getFloatExtra("ratio", 0), 0.01f);
        assertEquals(400f, puzzle.getFloatExtra("custom_size_width", 0), 0f);
        assertEquals(200f, puzzle.getFloatExtra("custom_size_height", 0), 0f);

        // WhatsApp Story: 1080 x 1920.
        ((Spinner) activity.findViewById(ViewIds.spinnerSizeType)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.tvConfirm).performClick();
        puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals("WhatsApp Story", puzzle.getStringExtra("flag"));
        // 1080 / 1920 = 0.5625, width over height as in the original-size case.
        assertEquals(0.5625f, puzzle.getFloatExtra("ratio", 0), 0.001f);
        assertEquals(1080f, puzzle.getFloatExtra("custom_size_width", 0), 0f);
        assertEquals(1920f, puzzle.getFloatExtra("custom_size_height", 0), 0f);
    }

    @Test
    public void aCustomSizeNeedsBothValuesAndKeepsItsRatioAfterTryingAPreset() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoCanvasActivity activity = start(photo.getAbsolutePath());
        Spinner type = activity.findViewById(ViewIds.spinnerSizeType);

        // Custom with nothing typed: refused, no canvas of size 0.
        type.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.tvConfirm).performClick();
        // No launch and a toast: empty fields are refused instead of producing a 0 x 0 canvas.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please enter the width and height value", ShadowToast.getTextOfLatestToast());

        // 300 x 200 px, a look at Instagram Post, then back to custom.
        ((EditText) activity.findViewById(ViewIds.etCustomWidth)).setText("300");
        ((EditText) activity.findViewById(ViewIds.etCustomHeight)).setText("200");
        // Switching to position 1 and back to 5 checks that looking at a preset overwrites neither
        // the typed fields nor the custom ratio.
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.tvConfirm).performClick();
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals("Custom", puzzle.getStringExtra("flag"));
        // 300 / 200 = 1.5.
        assertEquals(1.5f, puzzle.getFloatExtra("ratio", 0), 0.001f);
        assertEquals(300f, puzzle.getFloatExtra("custom_size_width", 0), 0f);
        assertEquals(200f, puzzle.getFloatExtra("custom_size_height", 0), 0f);
    }

    @Test
    public void anUnreadablePhotoClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCanvasActivity.class);
        // A path to a file that does not exist in the test file system.
        intent.putExtra("filePath", "/storage/emulated/0/DCIM/missing.jpg");
        // Finishing in onCreate, the screen is never shown.
        PhotoCanvasActivity activity = Robolectric.buildActivity(PhotoCanvasActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("The page could not be opened", ShadowToast.getTextOfLatestToast());
    }
}
