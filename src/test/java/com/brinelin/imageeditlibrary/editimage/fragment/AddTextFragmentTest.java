package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.brinelin.imageeditlibrary.editimage.adapter.color.ColorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The photo editor's tag page (tool menu "tag"): an applied tag stays over the photo and is drawn into the saved file. */
@RunWith(RobolectricTestRunner.class)
public class AddTextFragmentTest {

    @Test
    public void anAppliedTagIsDrawnIntoTheSavedPhoto() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);

        activity.findViewById(R.id.tag_item_layout).performClick();
        EditImageActivityTest.idle(10);
        assertEquals(7, activity.stickerMode);
        RecyclerView list = activity.addTagFragment.getView().findViewById(ViewIds.tag_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((ColorAdapter.ColorViewHolder) list.findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        EditImageActivityTest.idle(10);
        assertEquals(1, activity.tagStickerView.getChildCount());
        activity.applyButton.performClick();
        EditImageActivityTest.idle(20);
        assertEquals(0, activity.stickerMode);
        assertEquals(1, activity.tagStickerView.getChildCount());

        activity.titleTextView.performClick();
        EditImageActivityTest.idle(5);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm_button).performClick();
        EditImageActivityTest.idle(60);
        ContentValues row = null;
        for (ContentValues r : media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if ("DCIM/Camera".equals(r.getAsString("relative_path"))) row = r;
        }
        assertNotNull(row);
        Bitmap saved = BitmapFactory.decodeFile(media.file(row).getPath());
        assertNotNull(saved);
        int drawn = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int c = saved.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.blue(c)) < 150) drawn++;
            }
        }
        // More than the two columns where red meets blue: the tag itself.
        assertTrue("the tag covers part of the photo: " + drawn, drawn > 2 * saved.getHeight());
    }
}
