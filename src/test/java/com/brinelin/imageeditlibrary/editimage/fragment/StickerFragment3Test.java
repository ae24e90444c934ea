package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's sticker page (tool menu Sticker). */
@RunWith(RobolectricTestRunner.class)
public class StickerFragment3Test {

    /** The two fixed tabs of the sticker page's tab strip each show a picture of their own. */
    @Test
    public void eachFixedTabShowsItsOwnPicture() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        CropToolFragmentTest.tapTool(activity, R.id.sticker_item_layout);
        EditImageActivityTest.frames(activity, 5);
        View window = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shown));
        RecyclerView tabs = activity.findViewById(ViewIds.recycler3_view);
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            View tab = tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.pathImage);
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            colours[i] = shown.getPixel(at[0] + tab.getWidth() / 2, at[1] + tab.getHeight() / 2);
            assertNotEquals("tab " + i + " shows no picture", 0xFF616161, colours[i]);
        }
        assertNotEquals("the two tabs show one picture", colours[0], colours[1]);
    }
}
