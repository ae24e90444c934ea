package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's rotate page (tool menu "rotate"): its horizontal flip swaps the photo's sides (the quarter turn is in EditImageActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class RotateFragmentTest {

    @Test
    public void horizontalFlipSwapsTheSides() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);

        activity.findViewById(R.id.rotate_item_layout).performClick();
        EditImageActivityTest.idle(10);
        activity.findViewById(ViewIds.flip_horizontal).performClick();
        EditImageActivityTest.idle(20);
        activity.applyButton.performClick();
        EditImageActivityTest.idle(20);

        Bitmap flipped = activity.sourceBitmap;
        assertEquals(0, activity.stickerMode);
        assertTrue("the flip keeps the landscape shape", flipped.getWidth() > flipped.getHeight());
        int left = flipped.getPixel(flipped.getWidth() / 4, flipped.getHeight() / 2);
        int right = flipped.getPixel(flipped.getWidth() * 3 / 4, flipped.getHeight() / 2);
        assertTrue("blue on the left: " + Integer.toHexString(left), Color.blue(left) > 200 && Color.red(left) < 50);
        assertTrue("red on the right: " + Integer.toHexString(right), Color.red(right) > 200 && Color.blue(right) < 50);
    }
}
