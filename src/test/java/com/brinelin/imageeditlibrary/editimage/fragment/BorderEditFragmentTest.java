package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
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

/** The photo editor's border page (tool menu "border"): its size and radius bars, slid where they show, give a wider white border and round corners. */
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
        // A finger slides the size bar to 60 and the radius bar to 10 where they show, and lets go: the apply button shows.
        EditImageActivityTest.frames(activity, 1);
        slide(activity, activity.borderEditFragment.getView().findViewById(ViewIds.borderSizeSeekBar), 0.6f);
        slide(activity, activity.borderEditFragment.getView().findViewById(ViewIds.borderRadiusSeekBar), 0.1f);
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
        // The rounded clip blends the edge pixel; the one beyond it is the border's.
        assertEquals(Color.WHITE, result.getPixel(firstRed - 2, y));
        assertEquals(Color.WHITE, result.getPixel(lastBlue + 2, y));
        // The radius rounds the photo's corners: its top left corner is border white, its top edge red.
        int top = 0;
        while (result.getPixel(w / 4, top) != Color.RED) top++;
        assertEquals(Color.WHITE, result.getPixel(firstRed, top));
        assertEquals(Color.RED, result.getPixel(firstRed + 50, top));
        assertEquals(0, activity.stickerMode);
    }

    /** Leaving the page hides the editor's Compare (BorderEditFragment's reset), and its word goes with its picture. */
    @Test
    public void compareLeavesWithItsWord() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        View word = ((ViewGroup) activity.compareButton.getParent()).getChildAt(1);
        assertTrue(activity.compareButton.isShown() && word.isShown());

        CropToolFragmentTest.tapTool(activity, R.id.border_item_layout);
        EditImageActivityTest.frames(activity, 2);
        activity.onBackPressed();
        EditImageActivityTest.frames(activity, 2);
        assertFalse(activity.compareButton.isShown());
        assertFalse("the word Compare shows with no picture", word.isShown());
    }

    /** A finger on the bar where it shows slides its thumb to part of its track and lets go (a frame drawn after). */
    static void slide(EditImageActivity activity, SeekBar bar, float part) throws InterruptedException {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertTrue(bar + " does not show", bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
        float y = at[1] + bar.getHeight() / 2f;
        float x = at[0] + bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        PuzzleActivityTest.drag(bar.getRootView(), at[0] + bar.getWidth() / 2f, y, x - at[0] - bar.getWidth() / 2f, 0);
        EditImageActivityTest.frames(activity, 1);
    }
}
