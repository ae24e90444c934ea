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
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's rotate page (tool menu "rotate"): its buttons, tapped where they show, flip and turn the photo (the quarter turn alone is in EditImageActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class RotateFragmentTest {

    @Test
    public void tappedFlipAndTurnFlipAndTurnThePhoto() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);

        CropToolFragmentTest.tapTool(activity, R.id.rotate_item_layout);
        EditImageActivityTest.frames(activity, 2);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.flip_horizontal));
        EditImageActivityTest.frames(activity, 4);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.rotate_right));
        EditImageActivityTest.frames(activity, 4);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);

        // Red|blue flipped is blue|red; the right turn (a quarter counter-clockwise, as the page's
        // preview turns it) puts its left side at the bottom.
        Bitmap turned = activity.sourceBitmap;
        assertEquals(0, activity.stickerMode);
        assertTrue("a quarter turn makes the photo portrait", turned.getHeight() > turned.getWidth());
        int top = turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4);
        int bottom = turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4);
        assertTrue("red on top: " + Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 50);
        assertTrue("blue below: " + Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 50);
    }
}
