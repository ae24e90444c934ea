package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's border page (tool menu "border"): a wider border is applied around the photo in white. */
@RunWith(RobolectricTestRunner.class)
public class BorderEditFragmentTest {

    @Test
    public void aWiderBorderIsAppliedAroundThePhoto() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        Bitmap before = activity.sourceBitmap;
        assertNotNull(before);

        activity.findViewById(R.id.border_item_layout).performClick();
        EditImageActivityTest.idle(10);
        assertEquals(13, activity.stickerMode);
        // Drag the size bar to 60 and let go: the apply button shows.
        SeekBar size = activity.colorFragment.getView().findViewById(ViewIds.borderSizeSeekBar);
        size.setProgress(60);
        activity.colorFragment.onStopTrackingTouch(size);
        EditImageActivityTest.frames(activity, 1);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);

        // Along the middle row: white border, the red half, the blue half, white border.
        Bitmap result = activity.sourceBitmap;
        assertNotSame(before, result);
        int w = result.getWidth(), y = result.getHeight() / 2;
        StringBuilder runs = new StringBuilder(w + "x" + result.getHeight() + ":");
        for (int x = 0, prev = 1; x < w; x++) { int c = result.getPixel(x, y); if (c != prev) runs.append(" ").append(x).append("=").append(Integer.toHexString(c)); prev = c; }
        int firstRed = -1, lastBlue = -1;
        for (int x = 0; x < w; x++) {
            int c = result.getPixel(x, y);
            if (firstRed < 0 && c == Color.RED) firstRed = x;
            if (c == Color.BLUE) lastBlue = x;
        }
        // The page starts at size 20; the bar at 60 gives a border as wide on each side.
        assertTrue("red inside a wider border: " + runs, firstRed > 20);
        assertEquals(firstRed, w - 1 - lastBlue);
        assertTrue("blue inside the border: " + runs, lastBlue > firstRed && lastBlue < w - 1);
        assertEquals(Color.WHITE, result.getPixel(firstRed - 1, y));
        assertEquals(Color.WHITE, result.getPixel(lastBlue + 1, y));
        assertEquals(0, activity.stickerMode);
    }
}
