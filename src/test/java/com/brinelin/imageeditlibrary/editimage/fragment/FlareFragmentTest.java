package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's flare page (tool menu "flare"): the picked flare is laid over the photo. */
@RunWith(RobolectricTestRunner.class)
public class FlareFragmentTest {

    @Test
    public void thePickedFlareIsLaidOverThePhoto() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        Bitmap before = activity.sourceBitmap;
        assertNotNull(before);

        activity.findViewById(R.id.flare_item_layout).performClick();
        EditImageActivityTest.idle(10);
        assertEquals(15, activity.stickerMode);
        // The last flare and the strength bar at half, tapped and slid where they show.
        EditImageActivityTest.frames(activity, 1);
        PuzzleActivityTest.tap(activity.flareFragment.getView().findViewById(R.id.flare_item_6));
        EditImageActivityTest.frames(activity, 1);
        BorderEditFragmentTest.slide(activity, activity.flareFragment.getView().findViewById(R.id.flare_alpha_seekbar), 0.5f);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);

        Bitmap result = activity.sourceBitmap;
        assertNotSame(before, result);
        // The flare art is opaque (a solid orange stand-in), so half strength shows the photo
        // through it: each half keeps its own colour mixed with the flare's.
        int flare = BitmapFactory.decodeResource(activity.getResources(), R.drawable.flare_6).getPixel(0, 0);
        int left = result.getPixel(result.getWidth() / 4, result.getHeight() / 2);
        int right = result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2);
        assertTrue("red under the flare: " + Integer.toHexString(left),
                Math.abs(Color.green(left) - Color.green(flare) / 2) < 10 && Color.red(left) > 240 && Color.blue(left) < 10);
        assertTrue("blue under the flare: " + Integer.toHexString(right),
                Math.abs(Color.red(right) - Color.red(flare) / 2) < 10 && Color.blue(right) > 110 && Color.blue(right) < 140);
        assertEquals(0, activity.stickerMode);
    }
}
