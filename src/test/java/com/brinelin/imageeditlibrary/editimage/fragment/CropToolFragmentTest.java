package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.cropandrotate.CropAndRotateActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The photo editor's crop entry of the tool menu: the crop screen opens on the photo and its square crop comes back. */
@RunWith(RobolectricTestRunner.class)
public class CropToolFragmentTest {

    @Test
    public void squareCropComesBackIntoTheEditor() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        assertNotNull(activity.sourceBitmap);

        activity.findViewById(R.id.crop_item_layout).performClick();
        EditImageActivityTest.idle(5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CropAndRotateActivity.class.getName(), next.getComponent().getClassName());

        editor.pause();
        CropAndRotateActivity crop = Robolectric.buildActivity(CropAndRotateActivity.class, next).setup().get();
        EditImageActivityTest.idle(8);
        crop.findViewById(ViewIds.ratio_1_1_layout).performClick();
        EditImageActivityTest.idle(2);
        crop.findViewById(ViewIds.btn_confirm).performClick();
        for (int i = 0; i < 40 && !crop.isFinishing(); i++) {
            EditImageActivityTest.idle(1);
        }
        assertTrue(crop.isFinishing());

        editor.resume();
        EditImageActivityTest.idle(30);
        Bitmap result = activity.sourceBitmap;
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        int left = result.getPixel(25, 50), right = result.getPixel(75, 50);
        assertTrue(Integer.toHexString(left), Color.red(left) > 180 && Color.blue(left) < 80);
        assertTrue(Integer.toHexString(right), Color.blue(right) > 180 && Color.red(right) < 80);
    }
}
