package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's mirror page (tool menu "mirror"): the left/right mirror saves a mirrored pair. */
@RunWith(RobolectricTestRunner.class)
public class MirrorFragmentTest {

    @Test
    public void leftRightMirrorSavesAMirroredPair() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);

        activity.findViewById(R.id.mirror_item_layout).performClick();
        EditImageActivityTest.idle(10);
        assertEquals(14, activity.stickerMode);
        // A device draws the page's frame before the user presses apply; the mirror views
        // centre their copies in that first draw. Robolectric draws no frame by itself: take one
        // through its hardware renderer (PixelCopy of the window), which draws each view at its size.
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        int[] copied = {-1};
        PixelCopy.request(activity.getWindow(), frame, result -> copied[0] = result, new Handler(Looper.getMainLooper()));
        EditImageActivityTest.idle(2);
        assertEquals(PixelCopy.SUCCESS, copied[0]);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        assertEquals(0, activity.stickerMode);

        Bitmap saved = EditImageActivityTest.saveAndReadBack(activity, media);
        assertNotNull(saved);
        int w = saved.getWidth(), h = saved.getHeight();
        // The page opens on left/right: the photo's middle on the left, its flipped copy on the right.
        assertTrue(Color.red(saved.getPixel(w / 8, h / 2)) > 200 && Color.blue(saved.getPixel(w / 8, h / 2)) < 50);
        assertTrue(Color.blue(saved.getPixel(w * 3 / 8, h / 2)) > 200 && Color.red(saved.getPixel(w * 3 / 8, h / 2)) < 50);
        // Each column's colour is the colour of its mirror column.
        for (int x = 0; x < w / 2; x += 4) {
            int a = saved.getPixel(x, h / 2), b = saved.getPixel(w - 1 - x, h / 2);
            assertTrue("column " + x + ": " + Integer.toHexString(a) + " vs " + Integer.toHexString(b),
                    Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40);
        }
    }
}
