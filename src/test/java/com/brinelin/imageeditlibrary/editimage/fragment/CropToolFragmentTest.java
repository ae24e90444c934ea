package com.brinelin.imageeditlibrary.editimage.fragment;

import static com.bramerel.clipboard.ClipboardActivityTest.count;
import static com.bramerel.clipboard.ClipboardActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.cropandrotate.CropAndRotateActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.image.singleselector.ImageProductionActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The photo editor's tool menu: the crop screen opens on the photo and its square crop comes back; Import photo adds a gallery photo. */
@RunWith(RobolectricTestRunner.class)
public class CropToolFragmentTest {

    /** The tool menu's Import photo, answered (through the home) with the gallery's photo at path; waits for the new sticker. */
    public static void importPhoto(MainActivity home, ActivityController<EditImageActivity> editor, String path) throws Exception {
        EditImageActivity activity = editor.get();
        int before = activity.stickerView.getStickerCount();
        activity.findViewById(R.id.import_item_layout).performClick();
        editor.pause();
        ImageProductionActivityTest.pickForScreen(home, path);
        editor.resume();
        for (int i = 0; i < 100 && activity.stickerView.getStickerCount() == before; i++) {
            EditImageActivityTest.idle(1);
        }
    }

    /** Import photo asks the home for a photo (import_photo); the one picked in the gallery is added to the photo as a sticker. */
    @Test
    public void importPhotoAddsThePhotoPickedInTheGallery() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        String green = ImageProductionActivityTest.saveWork(media,
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.png"), 1614945600L, Color.GREEN);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<EditImageActivity> editor = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath());
        EditImageActivity activity = editor.get();
        assertEquals(0, count(draw(activity.stickerView), Color.GREEN));

        importPhoto(home, editor, green);
        assertEquals(1, activity.stickerView.getStickerCount());
        assertTrue("the picked photo is drawn", count(draw(activity.stickerView), Color.GREEN) > 0);
    }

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
